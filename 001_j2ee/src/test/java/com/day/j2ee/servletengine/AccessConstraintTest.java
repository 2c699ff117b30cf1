/*
 * Reads a listener configuration from inline XML whose access constraint has a bare deny, then a
 * wider allow, then a narrower deny by address and method, and checks addresses and methods
 * against it. The expected results hold only if the last rule that matches decides.
 */
package com.day.j2ee.servletengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import com.day.j2ee.config.Listener;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class AccessConstraintTest {

    @Test
    public void lastMatchingRuleWins() throws Exception {
        Listener listener = new Listener();
        listener.read(new SAXBuilder().build(new StringReader("<listener><port>8080</port>"
                + "<access-constraint>"
                + "<deny/>"
                + "<allow><ip-address>192.168.*</ip-address></allow>"
                + "<deny><ip-address>192.168.1.*</ip-address><http-method>POST</http-method></deny>"
                + "</access-constraint></listener>")).getRootElement());
        AccessConstraint ac = new AccessConstraint();
        ac.init(listener.getAccessConstraint());

        assertFalse(ac.isOperationAllowed("10.0.0.1", "GET"));
        assertTrue(ac.isOperationAllowed("192.168.2.7", "POST"));
        assertTrue(ac.isOperationAllowed("192.168.1.7", "GET"));
        assertFalse(ac.isOperationAllowed("192.168.1.7", "post"));
        // no rule: everything is allowed
        assertTrue(new AccessConstraint().isOperationAllowed("10.0.0.1", "GET"));
    }
}
