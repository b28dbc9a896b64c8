package jeus.ejb.interop;

import java.util.ArrayList;
import java.util.List;

import example.Main;
import jeus.ejb.ejbserver.EJBORBManager;

import org.junit.After;
import org.junit.Before;

/** Starts the example's server and client ORBs through EJBORBManager for each test. */
public abstract class TwoORBs {

    private final List<String> options = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Main.server = EJBORBManager.createORB("SSL:0,SSLWithTC:0");
        Main.client = EJBORBManager.createORB();
    }

    @After
    public void stop() {
        options.forEach(System::clearProperty);
        Main.client.destroy();
        Main.server.destroy();
    }

    /** Sets the example's options for this test, as name, value, name, value... */
    protected void options(String... nameValues) {
        options.forEach(System::clearProperty);
        options.clear();
        for (int i = 0; i < nameValues.length; i += 2) {
            System.setProperty(nameValues[i], nameValues[i + 1]);
            options.add(nameValues[i]);
        }
    }
}
