package com.day.j2ee.jndi.java;

import com.day.j2ee.jndi.JavaObjectFactory;

/**
 * The URL context factory for <code>java:</code> names. With
 * <code>java.naming.factory.url.pkgs=com.day.j2ee.jndi</code>, JNDI finds
 * this class by its name, so that
 * <code>new InitialContext().lookup("java:comp/env/...")</code> resolves in
 * the context the running web application has pushed with
 * {@link JavaObjectFactory#pushContext(javax.naming.Context)}. Without a
 * pushed context it returns <code>null</code> and JNDI uses the default
 * initial context.
 */
public class javaURLContextFactory extends JavaObjectFactory {
}
