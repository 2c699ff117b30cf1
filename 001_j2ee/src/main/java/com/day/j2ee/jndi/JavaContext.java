package com.day.j2ee.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * <code>JavaContext</code> is used to do some JNDI name magic such as
 * removing the <em>java:</em> prefix from the provided names to lookup
 * the resource within the web console's initial context.
 */
public class JavaContext implements Context {

    /** the java: namespace prefix */
    private static final String JAVA_PREFIX = "java:";

    /** the context to which this context delegates */
    private Context delegatee;

    /**
     * Creates a <code>JavaContext</code> which delegates to the given context.
     */
    public JavaContext(Context delegatee) {
        // No null check here; a null delegatee fails only when a method is called later.
        this.delegatee = delegatee;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's close method.
     */
    public void close() throws NamingException {
        delegatee.close();
    }

    // ---------- Name maniplation

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's composeName method.
     */
    public Name composeName(Name name, Name prefix)
            throws NamingException {
        return delegatee.composeName(name, prefix);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's composeName method.
     */
    public String composeName(String name, String prefix)
            throws NamingException {
        return delegatee.composeName(name, prefix);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's getEnvironment method.
     */
    public Hashtable getEnvironment()
            throws NamingException {
        return delegatee.getEnvironment();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's getNameInNamespace
     * method.
     */
    public String getNameInNamespace()
            throws NamingException {
        return delegatee.getNameInNamespace();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's getNameParser method
     * providing it with the argument whose java: prefix is removed.
     */
    public NameParser getNameParser(Name name)
            throws NamingException {
        // The prefix is stripped before delegation so "java:x" and "x" reach the same parser.
        return delegatee.getNameParser(removeNamespace(name));
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's getNameParser method
     * providing it with the argument whose java: prefix is removed.
     */
    public NameParser getNameParser(String name)
            throws NamingException {
        return delegatee.getNameParser(removeNamespace(name));
    }

    // ---------- Context Listing

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's list method
     * providing it with the argument whose java: prefix is removed.
     */
    public NamingEnumeration list(Name name)
            throws NamingException {
        return delegatee.list(removeNamespace(name));
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's list method
     * providing it with the argument whose java: prefix is removed.
     */
    public NamingEnumeration list(String name)
            throws NamingException {
        return delegatee.list(removeNamespace(name));
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's listBindings method
     * providing it with the argument whose java: prefix is removed.
     */
    public NamingEnumeration listBindings(Name name)
            throws NamingException {
        return delegatee.listBindings(removeNamespace(name));
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's listBindings method
     * providing it with the argument whose java: prefix is removed.
     */
    public NamingEnumeration listBindings(String name)
            throws NamingException {
        return delegatee.listBindings(removeNamespace(name));
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's lookup method
     * providing it with the argument whose java: prefix is removed.
     */
    public Object lookup(Name name) throws NamingException {
        // The prefix is stripped before delegation, so the delegatee never sees "java:".
        Object o = delegatee.lookup(removeNamespace(name));
        // A returned subcontext is wrapped again, so names looked up through it also have the
        // prefix removed. For example, looking up "java:comp" and then "java:env" on the result
        // resolves "comp" and then "env".
        if (o instanceof Context) {
            o = new JavaContext((Context) o);
        }
        return o;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's lookup method
     * providing it with the argument whose java: prefix is removed.
     */
    public Object lookup(String name) throws NamingException {
        Object o = delegatee.lookup(removeNamespace(name));
        if (o instanceof Context) {
            o = new JavaContext((Context) o);
        }
        return o;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's lookupLink method
     * providing it with the argument whose java: prefix is removed.
     */
    public Object lookupLink(Name name) throws NamingException {
        // Like lookup, a subcontext is rewrapped so that prefix removal keeps working one level
        // down.
        Object o = delegatee.lookupLink(removeNamespace(name));
        if (o instanceof Context) {
            o = new JavaContext((Context) o);
        }
        return o;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation delegates to the delegatee's lookupLink method
     * providing it with the argument whose java: prefix is removed.
     */
    public Object lookupLink(String name) throws NamingException {
        Object o = delegatee.lookupLink(removeNamespace(name));
        if (o instanceof Context) {
            o = new JavaContext((Context) o);
        }
        return o;
    }

    // ---------- Let's not do anything

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void bind(Name name, Object obj) throws NamingException {
        // This view is read-only. Every method that would change bindings or the environment
        // throws, so it cannot be used to change the delegatee.
        throw new OperationNotSupportedException("bind");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void bind(String name, Object obj) throws NamingException {
        throw new OperationNotSupportedException("bind");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public Context createSubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException("createSubcontext");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public Context createSubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("createSubcontext");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void destroySubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void destroySubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void rebind(Name name, Object obj) throws NamingException {
        throw new OperationNotSupportedException("rebind");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void rebind(String name, Object obj) throws NamingException {
        throw new OperationNotSupportedException("rebind");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void rename(Name oldName, Name newName) throws NamingException {
        throw new OperationNotSupportedException("rename");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void rename(String oldName, String newName) throws NamingException {
        throw new OperationNotSupportedException("rename");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void unbind(Name name) throws NamingException {
        throw new OperationNotSupportedException("unbind");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public void unbind(String name) throws NamingException {
        throw new OperationNotSupportedException("unbind");
    }

    // ---------- Environment

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public Object addToEnvironment(String propName, Object propVal)
            throws NamingException {
        throw new OperationNotSupportedException("addToEnvironment");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does nothing throwing an <code>OperationNotSupportedException</code>.
     */
    public Object removeFromEnvironment(String propName)
            throws NamingException {
        throw new OperationNotSupportedException("removeFromEnvironment");
    }

    // ---------- internal

    private static Name removeNamespace(Name name) throws NamingException {
        // An empty Name is passed through unchanged; only the first component is examined. For
        // example, "java:comp/env" becomes "comp/env".
        if (name.size() > 0) {
            String first = name.get(0);
            if (first.startsWith(JAVA_PREFIX)) {
                // A copy is changed, so the caller's Name keeps its prefix.
                name = (Name) name.clone();
                name.remove(0);
                name = name.add(0, first.substring(JAVA_PREFIX.length()));
            }
        }

        return name;
    }

    private static String removeNamespace(String name) {
        // Only a leading "java:" is removed, and only once; "java:java:x" becomes "java:x". A null
        // name throws NullPointerException here.
        if (name.startsWith(JAVA_PREFIX)) {
            name = name.substring(JAVA_PREFIX.length());
        }

        return name;
    }
}
