package com.day.j2ee.jndi;

import java.util.Hashtable;
import java.util.Stack;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * The <code>JavaObjectFactory</code> class provides an {@link ObjectFactory}
 * to populate the web console's initial context with the references provided
 * by web applications. This class itself does not allow the creation of any
 * objects: The
 * {@link #getObjectInstance(Object, Name, Context, Hashtable)} method always
 * returns the context most recently pushed for the current thread.
 * <p>
 * This class provides the {@link #pushContext(Context)} and
 * {@link #popContext()} methods which maintain a thread local pointing to the
 * initial context for the Web Console. This is where all resources are bound.
 */
public class JavaObjectFactory implements ObjectFactory {

    /** the static thread local stack */
    private static final ThreadLocal contextStack = new ThreadLocal();

    /**
     * Create a current context for the current thread. The current context
     * can be fetch through the {@link #popContext()} method. Contexts must
     * be pushed and popped from thread local storage in sequence.
     */
    public static void pushContext(Context c) {
        // Each thread has its own stack, created lazily on the first push, so contexts pushed on
        // one thread are never seen by another.
        Stack stack = (Stack) contextStack.get();
        if (stack == null) {
            stack = new Stack();
            contextStack.set(stack);
        }

        // The context is wrapped so that names looked up through the factory result have their
        // "java:" prefix removed.
        stack.push(new JavaContext(c));
    }

    /**
     * Return the current context of the current thread. The current context
     * is a context pushed using the {@link #pushContext(Context)} method.
     *
     * @return The current context previously set through the
     *      {@link #pushContext(Context)} method or <code>null</code> if no such
     *      context was pushed previously or was already popped.
     */
    public static Context popContext() {
        // Returns null rather than throwing when nothing is pushed. Calls must pair with
        // pushContext on the same thread, or the wrong context is returned.
        Stack stack = (Stack) contextStack.get();
        if (stack != null && stack.size() > 0) {
            return (Context) stack.pop();
        }

        return null;
    }

    /**
     * @see ObjectFactory#getObjectInstance(Object, Name, Context, Hashtable)
     * @return The javax.naming.Context set by the most recent invocation of
     *      the {@link #pushContext(Context)} method which was not popped yet,
     *      or <code>null</code> if there is no such context. The
     *      <code>obj</code> argument is ignored.
     */
    public Object getObjectInstance(Object o, Name name, Context nameCtx,
                                    Hashtable environment) throws Exception {
        // Only peeks at the stack: the context stays on it until popContext. All arguments are
        // ignored.
        Stack stack = (Stack) contextStack.get();
        if (stack != null && stack.size() > 0) {
            o = stack.peek();
        } else {
            o = null;
        }

        return o;
    }

}
