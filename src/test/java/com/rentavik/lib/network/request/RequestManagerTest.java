package com.rentavik.lib.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rentavik.lib.service.IHostProvider;
import com.rentavik.lib.util.Utils;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private final AdServer primary = new AdServer("key");
    private final AdServer levelOne = new AdServer("key");
    private final AdServer levelTwo = new AdServer("key");
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        // as RentavikSdk does at the program's start; the request threads need it
        Utils.setApplicationContext(RuntimeEnvironment.getApplication());
        primary.start("127.0.0.2", 80);
        levelOne.start("127.0.0.3", 80);
        levelTwo.start("127.0.0.1", 80);
    }

    @After
    public void tearDown() {
        primary.stop();
        levelOne.stop();
        levelTwo.stop();
    }

    @Test
    public void hostsAreTriedPrimaryThenLevelOneThenLevelTwo() throws Exception {
        primary.setDown(true);
        levelOne.setDown(true);
        IHostProvider hosts = new IHostProvider() {
            @Override
            public List getLevelOneHosts() {
                return Arrays.asList("127.0.0.2", "127.0.0.3");
            }

            @Override
            public List getLevelTwoHosts() {
                return Arrays.asList("127.0.0.1");
            }
        };
        RequestManager.makeAdRequest(new RequestManager.RequestDataObject("/configuration", null, "test",
                new DefaultRequestCallback<String>() {
                    @Override
                    public void onSuccessUi(String result) {
                        answer = result;
                    }
                }, String.class, hosts), true);
        for (int i = 0; i < 200 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("{}", answer);
        assertTrue(primary.getHits().get(0).time < levelOne.getHits().get(0).time);
        assertTrue(levelOne.getHits().get(0).time < levelTwo.getHits().get(0).time);
    }

    @Test
    public void cachedLevelTwoHostListIsReadWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OutputStream out = context.openFileOutput("ServerIPsList", Context.MODE_PRIVATE);
        out.write("[\"127.0.0.4\",\"127.0.0.5\"]".getBytes("UTF-8"));
        out.close();
        // a provider of its own: HostsProviderManager's keeps the context of an earlier test
        Constructor<?> provider = Class.forName("com.rentavik.lib.service.AdHostProvider")
                .getDeclaredConstructor(Context.class);
        provider.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("127.0.0.4", "127.0.0.5")),
                new HashSet<>(((IHostProvider) provider.newInstance(context)).getLevelTwoHosts()));
    }
}
