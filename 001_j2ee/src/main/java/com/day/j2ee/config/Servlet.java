package com.day.j2ee.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * Represents a &lt;servlet&gt; element.
 */
public class Servlet extends DefaultSerializable {

    private static final String ELEMENT_SERVLET_NAME    = "servlet-name";
    private static final String ELEMENT_SERVLET_CLASS   = "servlet-class";
    private static final String ELEMENT_JSP_FILE        = "jsp-file";
    private static final String ELEMENT_INIT_PARAM      = "init-param";
    private static final String ELEMENT_LOAD_ON_STARTUP = "load-on-startup";
    
    private String servletName;
    private String servletClass;
    private String jspFile;
    private List initParams = new ArrayList();
    private String loadOnStartup;

    /**
     * Cached views built from the list fields; they are transient, so they are not part of any
     * serialized state.
     */
    private transient Map initParamMap;
    private transient Integer loadOnStartupInt;

    public void read(Element element) throws JDOMException {
        Namespace ns = element.getNamespace();
        servletName = getStringValue(element, ELEMENT_SERVLET_NAME);
        servletClass = getStringValue(element, ELEMENT_SERVLET_CLASS);
        jspFile = getStringValue(element, ELEMENT_JSP_FILE);

        loadOnStartup = getStringValue(element, ELEMENT_LOAD_ON_STARTUP);
        // An empty load-on-startup is accepted and leaves loadOnStartupInt unset, so it stays null
        // unless set earlier.
        if (loadOnStartup != null && !(loadOnStartup.equals(""))) {
            try {
                loadOnStartupInt = Integer.valueOf(loadOnStartup);
            } catch (RuntimeException e) {
                // A non-numeric value aborts the whole read as malformed XML rather than falling
                // back to a default.
                throw new JDOMException("Bad '" + ELEMENT_LOAD_ON_STARTUP
                        + "' value: " + loadOnStartup);
            }
        }


        // Init params are looked up in the element's own namespace; appended to the existing list,
        // so reading twice duplicates them.
        Iterator iter = element.getChildren(ELEMENT_INIT_PARAM, ns).iterator();
        while (iter.hasNext()) {
            Param param = new Param();
            param.read((Element)iter.next());
            initParams.add(param);
        }
    }

    public void write(Element element) throws JDOMException {
        setValue(element, ELEMENT_SERVLET_NAME, servletName);
        setValue(element, ELEMENT_SERVLET_CLASS, servletClass);
        setValue(element, ELEMENT_JSP_FILE, jspFile);
        setValue(element, ELEMENT_LOAD_ON_STARTUP, loadOnStartup);
        Iterator iter = initParams.iterator();
        while (iter.hasNext()) {
            Param param = (Param)iter.next();
            // One init-param child is written per entry, in list order.
            setValue(element, ELEMENT_INIT_PARAM, param);
        }
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String string) {
        servletName = string;
    }

    public String getServletClass() {
        return servletClass;
    }

    public void setServletClass(String string) {
        // A servlet names either a class or a JSP file; setting one clears the other.
        servletClass = string;
        // if servletclass destroy jspFile
        jspFile = null;
    }

    public String getJspFile() {
        return jspFile;
    }

    public void setJspFile(String string) {
        jspFile = string;
        // if jspfile destroy servletClass
        servletClass = null;
    }
    
    public List getInitParams() {
        return initParams;
    }

    public void setInitParams(List initParams) {
        this.initParams = initParams;
        initParamMap = null;
    }
    
    public void addInitParam(Param initParam) {
        initParams.add(initParam);
        initParamMap = null;
    }
    
    public String getLoadOnStartup() {
        return this.loadOnStartup;
    }

    public Integer getLoadOnStartupInt() {
        return this.loadOnStartupInt;
    }

    /**
     * The 'load-on-startup' setters test for correctness. The method throws a
     * <code>java.lang.IllegalArgumentException</code>, if loadOnStartup is
     * not <code>null</code> and an invalid integer string.
     * @param loadOnStartup Integer only strings.
     */
    public void setLoadOnStartup(String loadOnStartup) {
        // Setting null or "" clears the integer too.
        if (loadOnStartup != null && !(loadOnStartup.equals(""))) {
            try {
                loadOnStartupInt = Integer.valueOf(loadOnStartup);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Bad integer value: "
                        + loadOnStartup);
            }
        } else {
            loadOnStartupInt = null;
        }
        this.loadOnStartup = loadOnStartup;
    }


    /**
     * Returns an iterator that contains all configured init-param names.
     * @return names of all the init-params as strings
     */
    public Iterator initParamNames() {
        // The map is built on first use and dropped by setInitParams and addInitParam; edits to the
        // list returned by getInitParams are not reflected in it.
        if (initParamMap == null) {
            setupInitParamMap();
        }
        return initParamMap.keySet().iterator();
    }

    /**
     * Returns the init-param for the given name.
     * @param paramName Name of the parameter
     * @return <code>Param</code> representing the requested init-param or
     * <code>null</code>.
     */
    public Param getInitParam(String paramName) {
        if (initParamMap == null) {
            setupInitParamMap();
        }
        return (Param)initParamMap.get(paramName);
    }

    protected void setupInitParamMap() {
        initParamMap = new HashMap();
        Iterator iter = initParams.iterator();
        while (iter.hasNext()) {
            Param param = (Param)iter.next();
            // If two params share a name, the later one in the list wins.
            initParamMap.put(param.getParamName(), param);
        }
    }
}
