/*
 * Stand-in for the content-management host server (author and publish) that the QA code in
 * 003_test talks to. It is not that server: it keeps pages, users, groups and files in memory and
 * answers only the requests the QA code sends.
 */
package stubs.cms;

/**
 * Starts the stand-in: {@code java stubs.cms.Main [authorPort [publishPort]]}, by default on 4502
 * and 4503. It runs until the process is ended.
 */
public class Main {

    /**
     * Starts both listeners on the loopback address.
     */
    public static void main(String[] args) throws Exception {
        int author = Integer.parseInt(args.length > 0 ? args[0] : "4502");
        int publish = Integer.parseInt(args.length > 1 ? args[1] : "4503");
        new CmsServer().start(author, publish);
        System.out.println("Stand-in author on http://localhost:" + author
                + ", publish on http://localhost:" + publish);
    }
}
