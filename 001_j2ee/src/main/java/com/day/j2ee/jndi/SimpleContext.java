/*
 * An in-memory naming tree. Each SimpleContext is itself a hash table that maps one name component
 * to a bound object, and nested SimpleContext values form the subtrees. String names are parsed
 * into slash-separated compound names. Every Name-based operation takes the first component, acts
 * on this table when only that component remains, and otherwise recurses into the child context
 * with the rest of the name. Lookups follow LinkRef values through a fresh InitialContext built
 * from this context's environment. The bind, rebind and createSubcontext variants with a create
 * flag build missing intermediate contexts on the way down.
 */
package com.day.j2ee.jndi;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Minimal implementation of <code>Context</code>.
 */
public class SimpleContext extends Hashtable implements Context {

    /**
     * Private environment of this context: getEnvironment hands out clones of it, addToEnvironment
     * and removeFromEnvironment change it, and resolveObject passes it to InitialContext; being
     * transient, it is left out when the table is serialized.
     */
    private transient Hashtable environment;

    /** name parser for slash separated names */
    private static final NameParser nameParser = new SimpleNameParser();

    /**
     * Starts with an empty environment by passing null to the other constructor.
     */
    public SimpleContext() {
        this(null);
    }

    /**
     * The caller's table is cloned, so keys the caller adds or removes later do not reach this
     * context; null gives an empty environment.
     */
    public SimpleContext(Hashtable environment) {
        if (environment == null) {
            this.environment = new Hashtable();
        } else {
            this.environment = (Hashtable) environment.clone();
        }
    }

    /**
     * @see Context#bind(Name, Object)
     */
    public void bind(Name name, Object obj) throws NamingException {
        // Without create, every intermediate context must already exist, or NameNotFoundException
        // is thrown.
        bind(name, obj, false);
    }

    /**
     * @see Context#bind(Name, Object)
     */
    public void bind(Name name, Object obj, boolean create)
            throws NamingException {
        // An empty name has no first component, so it is rejected before name.get(0) is reached.
        if (name.isEmpty()) {
            throw new InvalidNameException("empty name");
        }

        String child = name.get(0);
        if (name.size() == 1) {
            // The last component must be free; bind never overwrites an entry, whereas rebind
            // does.
            if (containsKey(child)) {
                throw new NameAlreadyBoundException(child);
            } else {
                put(child, obj);
            }
        } else {
            // A missing intermediate component becomes a new empty SimpleContext only when create
            // is true; for example, binding a/b/c with create into an empty context adds a, then b
            // inside a, then c inside b.
            Object o = get(child);
            if (o == null && create) {
                o = new SimpleContext();
                put(child, o);
            }
            // Only SimpleContext children are descended into; any other value, including a LinkRef
            // or a foreign Context, and a missing child without create, ends in
            // NameNotFoundException.
            if (o instanceof SimpleContext) {
                ((SimpleContext) o).bind(name.getSuffix(1), obj, create);
            } else {
                throw new NameNotFoundException(child);
            }
        }
    }

    /**
     * @see Context#bind(String, Object)
     */
    public void bind(String name, Object obj) throws NamingException {
        // The shared parser splits on slashes, so "a/b" becomes the two components a and b.
        bind(nameParser.parse(name), obj);
    }

    /**
     * @see Context#bind(String, Object)
     */
    public void bind(String name, Object obj, boolean create)
            throws NamingException {
        bind(nameParser.parse(name), obj, create);
    }

    /**
     * @see Context#close()
     */
    public void close() throws NamingException {
    }

    /**
     * @see Context#composeName(Name, Name)
     */
    public Name composeName(Name name, Name prefix) throws NamingException {
        // The prefix is cloned so the caller's Name stays unchanged; the result is the prefix
        // followed by the name, e.g. name x/y with prefix a gives a/x/y.
        Name newName = (Name) prefix.clone();
        return newName.addAll(name);
    }

    /**
     * @see Context#composeName(String, String)
     */
    public String composeName(String name, String prefix)
            throws NamingException {
        // String names are parsed here as CompositeName, not with this context's slash parser.
        return composeName(new CompositeName(name),
            new CompositeName(prefix)).toString();
    }

    /**
     * @see Context#createSubcontext(Name)
     */
    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name, false);
    }

    /**
     * @see Context#createSubcontext(Name)
     */
    public Context createSubcontext(Name name, boolean create)
            throws NamingException {
        // An empty name has no component to create, so it is rejected up front.
        if (name.isEmpty()) {
            throw new InvalidNameException("empty name");
        }
        
        String child = name.get(0);
        if (name.size() == 1) {
            // Any existing binding blocks creation, not only an existing context.
            if (containsKey(child)) {
                throw new NameAlreadyBoundException(child);
            }
            // The new subcontext gets an empty environment, not a copy of this context's
            // environment.
            SimpleContext ctx = new SimpleContext();
            put(child, ctx);
            return ctx;
        } else {
            // The descent follows the same rules as bind, and the context returned is the one
            // created for the last component.
            Object o = get(child);
            if (o == null && create) {
                o = new SimpleContext();
                put(child, o);
            }

            if (o instanceof SimpleContext) {
                return ((SimpleContext) o).createSubcontext(name.getSuffix(1), create);
            } else {
                throw new NameNotFoundException(child);
            }
        }
    }

    /**
     * @see Context#createSubcontext(String)
     */
    public Context createSubcontext(String name) throws NamingException {
        return createSubcontext(nameParser.parse(name));
    }

    /**
     * @see Context#createSubcontext(String)
     */
    public Context createSubcontext(String name, boolean create)
            throws NamingException {
        return createSubcontext(nameParser.parse(name), create);
    }

    /**
     * @see Context#destroySubcontext(Name)
     */
    public void destroySubcontext(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new InvalidNameException("empty name");
        }

        String child = name.get(0);
        if (name.size() == 1) {
            // The last component is removed whatever is bound to it; a name that is not bound is
            // ignored, because Hashtable.remove then just returns null.
            remove(child);
        } else {
            Object o = get(child);
            // Unlike bind and rebind, the descent here accepts any Context implementation.
            if (o instanceof Context) {
                ((Context) o).destroySubcontext(name.getSuffix(1));
            } else {
                throw new NameNotFoundException(child);
            }
        }
    }

    /**
     * @see Context#destroySubcontext(String)
     */
    public void destroySubcontext(String name) throws NamingException {
        destroySubcontext(nameParser.parse(name));
    }

    /**
     * @see Context#getEnvironment()
     */
    public Hashtable getEnvironment() throws NamingException {
        // A clone is returned, so callers cannot change this context's environment through it.
        return (Hashtable) environment.clone();
    }

    /**
     * @see Context#getNameInNamespace()
     */
    public String getNameInNamespace() throws NamingException {
        // No full path is stored for a context, so this call always throws.
        throw new OperationNotSupportedException("getNameInNamespace");
    }

    /**
     * @see Context#getNameParser(Name)
     */
    public NameParser getNameParser(Name name) throws NamingException {
        // The one shared slash parser is returned, whatever the name.
        return nameParser;
    }

    /**
     * @see Context#getNameParser(String)
     */
    public NameParser getNameParser(String name) throws NamingException {
        return nameParser;
    }

    /**
     * @see Context#list(Name)
     */
    public NamingEnumeration list(Name name) throws NamingException {
        // An empty name lists this context's own entries.
        if (name.isEmpty()) {
            return new NamingEnum(this);
        } else {
            // The target is looked up with LinkRefs followed; if it is a Context, it lists itself
            // with the empty suffix that lies past its last component.
            Object o = lookup(name);
            if (o instanceof Context) {
                // list the found context itself
                return ((Context) o).list(name.getSuffix(name.size()));
            }
        }
        // A target that exists but is not a Context also ends here, so it is reported as not
        // found.
        throw new NameNotFoundException(name.toString());
    }

    /**
     * @see Context#list(String)
     */
    public NamingEnumeration list(String name) throws NamingException {
        return list(nameParser.parse(name));
    }

    /**
     * @see Context#listBindings(Name)
     */
    public NamingEnumeration listBindings(Name name) throws NamingException {
        if (name.isEmpty()) {
            // BindingEnum yields Binding objects that carry the bound values themselves.
            return new BindingEnum(this);
        } else {
            Object o = lookup(name);
            if (o instanceof Context) {
                // list the bindings of the found context itself
                return ((Context) o).listBindings(name.getSuffix(name.size()));
            }
        }
        throw new NameNotFoundException(name.toString());
    }

    /**
     * @see Context#listBindings(String)
     */
    public NamingEnumeration listBindings(String name) throws NamingException {
        return listBindings(nameParser.parse(name));
    }

    /**
     * @see Context#lookup(Name)
     */
    public Object lookup(Name name) throws NamingException {
        // lookupLink follows LinkRefs only on intermediate components, so a LinkRef bound at the
        // final component is resolved here instead.
        Object o = lookupLink(name);
        if (o instanceof LinkRef) {
            o = resolveObject((LinkRef) o);
        }
        return o;
    }

    /**
     * @see Context#lookup(String)
     */
    public Object lookup(String name) throws NamingException {
        return lookup(nameParser.parse(name));
    }

    /**
     * @see Context#lookupLink(Name)
     */
    public Object lookupLink(Name name) throws NamingException {
        // An empty name denotes this context itself.
        if (name.isEmpty()) {
            return this;
        }
        
        String child = name.get(0);
        Object o = get(child);
        // The final component must be bound; its value is returned as it is, so a LinkRef there is
        // not followed by lookupLink.
        if (name.size() == 1) {
            if (o == null) {
                throw new NameNotFoundException(child);
            }
        } else {
            // An intermediate LinkRef is resolved before the descent; for example, in a/b where a
            // is a LinkRef, a is resolved first and b is then looked up in the result, which may
            // be any Context.
            if (o instanceof LinkRef) {
                o = resolveObject((LinkRef) o);
            }
            if (o instanceof Context) {
                o = ((Context) o).lookupLink(name.getSuffix(1));
            } else {
                throw new NameNotFoundException(child);
            }
        }
        return o;
    }

    /**
     * @see Context#lookupLink(String)
     */
    public Object lookupLink(String name) throws NamingException {
        return lookupLink(nameParser.parse(name));
    }

    /**
     * @see Context#rebind(Name, Object)
     */
    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name, obj, false);
    }

    /**
     * @see Context#rebind(Name, Object)
     */
    public void rebind(Name name, Object obj, boolean create)
            throws NamingException {
        // An empty name has no component to rebind, so it is rejected.
        if (name.isEmpty()) {
            throw new InvalidNameException("empty name");
        }
        
        String child = name.get(0);
        if (name.size() == 1) {
            // An existing entry is replaced silently.
            put(child, obj);
        } else {
            Object o = get(child);
            // Missing intermediate contexts are created only when create is true, as in bind.
            if (o == null && create) {
                o = new SimpleContext();
                put(child, o);
            }
            if (o instanceof SimpleContext) {
                ((SimpleContext) o).rebind(name.getSuffix(1), obj, create);
            } else {
                throw new NameNotFoundException(child);
            }
        }
    }

    /**
     * @see Context#rebind(String, Object)
     */
    public void rebind(String name, Object obj) throws NamingException {
        rebind(nameParser.parse(name), obj);
    }

    /**
     * @see Context#rebind(String, Object)
     */
    public void rebind(String name, Object obj, boolean create)
            throws NamingException {
        rebind(nameParser.parse(name), obj, create);
    }

    /**
     * @see Context#rename(Name, Name)
     */
    public void rename(Name oldName, Name newName) throws NamingException {
        // The old value is looked up, so a LinkRef at oldName is bound under newName as the object
        // it resolves to. The new name is bound before the old one is removed, so if bind fails,
        // for example because newName is taken, the old binding stays.
        if (oldName.isEmpty() || newName.isEmpty()) {
            throw new InvalidNameException("empty name");
        }
        Object obj = lookup(oldName);
        bind(newName, obj);
        unbind(oldName);
    }

    /**
     * @see Context#rename(String, String)
     */
    public void rename(String oldName, String newName) throws NamingException {
        Object obj = lookup(oldName);
        bind(newName, obj);
        unbind(oldName);
    }

    /**
     * @see Context#unbind(Name)
     */
    public void unbind(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new InvalidNameException("empty name");
        }

        String child = name.get(0);
        if (name.size() == 1) {
            // The last component is removed without any check, and a name that is not bound is
            // ignored.
            remove(child);
        } else {
            Object o = get(child);
            // As in destroySubcontext, any Context implementation is accepted for the descent.
            if (o instanceof Context) {
                ((Context) o).unbind(name.getSuffix(1));
            } else {
                throw new NameNotFoundException(child);
            }
        }
    }

    /**
     * @see Context#unbind(String)
     */
    public void unbind(String name) throws NamingException {
        unbind(nameParser.parse(name));
    }

    public Object addToEnvironment(String propName, Object propVal)
            throws NamingException {
        // Returns the previous value or null; the change affects later LinkRef resolution, and a
        // null value throws NullPointerException because Hashtable allows no nulls.
        return environment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName)
            throws NamingException {
        return environment.remove(propName);
    }

    /**
     * Resolves a LinkRef by looking up its link name in a new InitialContext built from this
     * context's environment. The thread's context class loader is switched to the one that loaded
     * SimpleContext while that InitialContext is created and used, so factory classes are loaded
     * through it. The temporary context is closed after the lookup, even when the lookup fails.
     */
    private Object resolveObject(LinkRef link) throws NamingException {
        ClassLoader cl = null;
        try {
            cl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(SimpleContext.class.getClassLoader());
            InitialContext context = new InitialContext(environment);
            try {
                return context.lookup(link.getLinkName());
            } finally {
                context.close();
            }
        } finally {
            // The original loader is restored even if it was null.
            Thread.currentThread().setContextClassLoader(cl);
        }
    }
    
    /**
     * Simple naming enumeration used by {@link SimpleContext#list(Name)}
     * and {@link SimpleContext#listBindings(Name)}.
     */
    class NamingEnum implements NamingEnumeration {
        /**
         * Keys are enumerated from the live table, and each value is read from it only when its
         * element is produced.
         */
        protected Enumeration namesEnum;
        protected Hashtable bindings;
        
        NamingEnum(Hashtable bindings) {
            namesEnum = bindings.keys();
            this.bindings = bindings;
        }

        public boolean hasMoreElements() {
            return namesEnum.hasMoreElements();
        }

        public boolean hasMore() throws NamingException {
            // Delegates to hasMoreElements, which reflects the key enumeration.
            return hasMoreElements();
        }

        public Object next() throws NamingException {
            return nextElement();
        }

        public Object nextElement() {
            String name = (String) namesEnum.nextElement();
            // The class name is the runtime class of the bound value; for example, a nested
            // context is reported as com.day.j2ee.jndi.SimpleContext.
            String className = bindings.get(name).getClass().getName();
            return new NameClassPair(name, className);
        }

        /**
         * Nothing is held open, so closing does nothing.
         */
        public void close() throws NamingException {
        }
    }

    /**
     * Simple binding enumeration used by
     * {@link SimpleContext#listBindings(Name)}.
     */
    class BindingEnum extends NamingEnum {
        /**
         * Reuses the key enumeration of NamingEnum and changes only the element type.
         */
        BindingEnum(Hashtable bindings) {
            super(bindings);
        }

        public Object nextElement() {
            String name = (String) namesEnum.nextElement();
            // The Binding carries the raw bound value, so a LinkRef is not resolved.
            return new Binding(name, bindings.get(name));
        }
    }
    
    /**
     * Simplistic <code>NameParser</code> to be used by the
     * <code>SimpleContext</code>.
     */
    static class SimpleNameParser implements NameParser {
        /**
         * With left-to-right direction and a "/" separator, "a/b/c" parses into the components a,
         * b and c, in that order.
         */
        private static final Properties syntax;

        static {
            syntax = new Properties();
            syntax.put("jndi.syntax.direction", "left_to_right");
            syntax.put("jndi.syntax.separator", "/");
        }

        public Name parse(String name) throws NamingException {
            // A new CompoundName is built on each call from the shared syntax.
            return new CompoundName(name, syntax);
        }
    }
}
