import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sample servlet: answers every GET with a line of plain text.
 */
public class HelloServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Set before getWriter so that the writer picks up the encoding of this content type.
        res.setContentType("text/plain");
        res.getWriter().println("Hello from " + req.getRequestURI());
    }
}
