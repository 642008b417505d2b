package com.drarano.dcc;

import com.drarano.dcc.stub.Phone;
import com.drarano.dcc.stub.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A job test: the router stand-in in its factory state, and the app on the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Phone phone;

    @Before
    public void resetRouter() {
        Router.reset();
    }

    @After
    public void quitApp() {
        if (phone != null) {
            phone.quit();
        }
    }
}
