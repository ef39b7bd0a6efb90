package com.daltaria.xiaoxin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.bigkoo.pickerview.model.City;
import com.bigkoo.pickerview.model.District;
import com.bigkoo.pickerview.model.Province;
import com.daltaria.xiaoxin.AppTestCase;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.ProvinceManager;
import com.daltaria.xiaoxin.model.User;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.ex.HttpException;

/** The rules the base layer's jobs rest on: requests and their parsing, errors, the local database. */
public class BaseLayerTest extends AppTestCase {

    private final String[] result = new String[1];
    private final Throwable[] error = new Throwable[1];

    private void login(String phone, String password) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("phoneNumber", phone);
        obj.put("password", password);
        result[0] = null;
        error[0] = null;
        NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/users/tokens", null, null, obj.toString(),
                new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String r) {
                        result[0] = r;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        error[0] = ex;
                    }

                    @Override
                    public void onFinished() {
                    }
                });
        waitFor(() -> result[0] != null || error[0] != null);
    }

    @Test
    public void loginAnswerIsParsedAndAWrongPasswordIsRefused() throws Exception {
        login("13800000001", "123456");
        User user = JsonUtil.getLoginJson(result[0]);
        assertEquals("u-parent-1", user.userId);

        login("13800000001", "654321");
        assertNull(result[0]);
        assertTrue(error[0] instanceof HttpException);
        assertEquals(404, ((HttpException) error[0]).getCode());
    }

    /**
     * Two rows show the same picture that is not yet cached: both loads download it at once. The
     * network sends the first half of the first answer, then the second answer's head, then the
     * rest of the first, and the second answer's body only after that.
     */
    @Test
    public void onePictureLoadedTwiceAtOnceGivesBothLoadsTheWholeFile() throws Exception {
        final byte[] picture = new byte[200000];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (1 + i % 250);
        }
        final AtomicInteger answers = new AtomicInteger();
        final CountDownLatch secondStarted = new CountDownLatch(1);
        final CountDownLatch firstSent = new CountDownLatch(1);
        HttpServer network = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        network.setExecutor(Executors.newCachedThreadPool());
        network.createContext("/", exchange -> {
            boolean first = answers.incrementAndGet() == 1;
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (first) {
                    out.write(picture, 0, picture.length / 2);
                    out.flush();
                    secondStarted.await();
                    Thread.sleep(500);
                    out.write(picture, picture.length / 2, picture.length - picture.length / 2);
                } else {
                    out.flush();
                    secondStarted.countDown();
                    firstSent.await();
                    Thread.sleep(800);
                    out.write(picture);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                if (first) {
                    firstSent.countDown();
                }
            }
        });
        network.start();
        final List<byte[]> loaded = new ArrayList<>();
        LoadingImgUtil.OnFileImageLoadingListener listener = new LoadingImgUtil.OnFileImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
            }

            @Override
            public void onFileLoadingComplete(File file) {
                try {
                    loaded.add(file.exists() ? Files.readAllBytes(file.toPath()) : null);
                } catch (Exception e) {
                    loaded.add(null);
                }
            }

            @Override
            public void onLoadingFailed() {
                loaded.add(null);
            }
        };
        try {
            String url = "http://127.0.0.1:" + network.getAddress().getPort() + "/head-" + System.nanoTime() + ".png";
            LoadingImgUtil.getImageFile(url, listener);
            Thread.sleep(300);
            LoadingImgUtil.getImageFile(url, listener);
            waitFor(() -> loaded.size() == 2);
        } finally {
            network.stop(0);
        }
        assertTrue(Arrays.equals(picture, loaded.get(0)));
        assertTrue(Arrays.equals(picture, loaded.get(1)));
    }

    @Test
    public void provincesKeepACityWithoutDistricts() {
        Context context = RuntimeEnvironment.getApplication();
        Province p = new Province();
        p.id = "p1";
        p.name = "北京";
        p.city = new ArrayList<>();
        City withDistricts = new City();
        withDistricts.id = "c1";
        withDistricts.name = "北京市";
        withDistricts.area = new ArrayList<>();
        District d = new District();
        d.id = "d1";
        d.name = "东城区";
        withDistricts.area.add(d);
        City bare = new City();
        bare.id = "c2";
        bare.name = "延庆";
        bare.area = new ArrayList<>();
        p.city.add(withDistricts);
        p.city.add(bare);
        ArrayList<Province> list = new ArrayList<>();
        list.add(p);

        assertTrue(ProvinceManager.getInstance(context).insertProvince(list));
        ArrayList<Province> back = ProvinceManager.getInstance(context).getProvinces();
        assertEquals(1, back.size());
        assertEquals(2, back.get(0).city.size());
        assertEquals("东城区", back.get(0).city.get(0).area.get(0).name);
    }
}
