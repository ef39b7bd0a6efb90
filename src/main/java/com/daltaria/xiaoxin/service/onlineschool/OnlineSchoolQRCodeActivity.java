/*
 * Shows a QR code for a pid passed in the launching intent, with a rounded avatar drawn in its
 * centre, and saves the framed layout as a PNG. onCreate binds views through findViewById and then
 * initView. initView reads the intent extras, sizes the views to the screen width and loads the
 * avatar asynchronously. Both load callbacks build the QR bitmap, draw a portrait onto it in place
 * and show it. Saving starts from the top bar button after a storage permission check, or from
 * onRequestPermissionsResult once OPEN_ALBUM is granted. savePic either copies the last saved file
 * or renders main_ll's drawing cache.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * <pre>
 *     desc   : 学堂二维码 activity
 *              根据传进来的 pid 生成带头像的二维码，并可保存到本地
 * </pre>
 */
public class OnlineSchoolQRCodeActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageView qrcode;
    private TextView name;
    private ImageView image;
    private ImageView image_bg;
    /**
     * Edge length in pixels that the avatar is scaled to before rounding, drawn on a QRCODE_SIZE
     * square (55 on 400).
     */
    private static final int PORTRAIT_SIZE = 55;
    /**
     * Side length requested from the QR encoder; createQRCodeBitmapWithPortrait also uses it to
     * centre the portrait, so the two must agree with the encoded bitmap's size.
     */
    private int QRCODE_SIZE = 400;
    /**
     * Generated bitmaps are kept through weak references so onDestroy can recycle whichever ones
     * are still reachable.
     */
    private WeakReference<Bitmap> qrWeakReference;
    private WeakReference<Bitmap> portraitWeakReference;
    /**
     * Page name reported to analytics, started in onResume and ended in onPause.
     */
    private String mPageName = "OnlineSchoolQRCodeActivity";
    private RelativeLayout main_ll;
    private PopupWindow popupWindow;
    private View topbar;
    private String pid = "";
    private String imageUrl = "";
    private String p_name = "";
    /**
     * Request code given to the write-storage permission check; onRequestPermissionsResult matches
     * it to resume saving.
     */
    private final int OPEN_ALBUM = 30;
    /**
     * Absolute path of the last saved image; while it is non-empty and the file exists, savePic
     * copies that file instead of rendering the layout again.
     */
    private String saveImgPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_onlineschool_qrcode);
        // Must run before initView, which reads the layout params of main_ll, qrcode and image_bg.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        })
                .setTitle("学堂二维码")
                .setRightText("保存")
                .setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves at once only when checkPermission returns false; when it returns
                        // true, saving is left to onRequestPermissionsResult handling OPEN_ALBUM.
                        if (!CommonTools.checkPermission(OnlineSchoolQRCodeActivity.this, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, OPEN_ALBUM)){
                            savePic();
                        }
                    }
                }).build();

        qrcode = (ImageView) findViewById(R.id.img_QR);
        name = (TextView) findViewById(R.id.tv_name);
        image = (ImageView) findViewById(R.id.header);
        image_bg = (ImageView) findViewById(R.id.image_bg);
        main_ll = (RelativeLayout) findViewById(R.id.main_ll);
        // Enabled here so savePic can read the rendered layout through getDrawingCache.
        main_ll.setDrawingCacheEnabled(true);
    }

    /**
     * 显示popupwindow
     */
    private void showPopupWindow() {
        // Inflated once and reused; the save item routes to this activity's onClick, whose switch
        // only has a case for save.
        if (popupWindow == null){
            View view = getLayoutInflater().inflate(R.layout.layout_onlineschool_qrcode_popupwindow, null);
            view.findViewById(R.id.save).setOnClickListener(this);
            view.findViewById(R.id.recommend).setOnClickListener(this);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        // Anchored below the top bar and shifted right by the width difference between the bar and
        // the popup.
        popupWindow.showAsDropDown(topbar, Math.abs(topbar.getWidth() - popupWindow.getWidth()) / 1, 0);
        popupWindow.update();
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Missing extras come back as null.
        pid = intent.getStringExtra("pid");
        p_name = intent.getStringExtra("p_name");
        imageUrl = intent.getStringExtra("imageUrl");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) main_ll.getLayoutParams();
        // Side of the square QR view: screen width minus main_ll's side margins minus 2 px, e.g.
        // 1080 − 30 − 30 − 2 = 1018.
        int p_width = CommonTools.getScreenWidth(this) - layoutParams.rightMargin - layoutParams.leftMargin - 2;
        RelativeLayout.LayoutParams img_layoutParmas = (RelativeLayout.LayoutParams) qrcode.getLayoutParams();
        img_layoutParmas.height = p_width;
        img_layoutParmas.width = p_width;
        img_layoutParmas.leftMargin = 2;
        img_layoutParmas.rightMargin = 2;
        qrcode.setLayoutParams(img_layoutParmas);
        RelativeLayout.LayoutParams bg_layoutParams = (RelativeLayout.LayoutParams) image_bg.getLayoutParams();
        // Background height is three quarters of the QR side plus twice (side/8 − left margin);
        // with side 1018 and margin 0 that is 763 + 2 × 127 = 1017.
        bg_layoutParams.height = p_width * 3 /4 +((p_width /8 ) - bg_layoutParams.leftMargin) * 2;
        image_bg.setLayoutParams(bg_layoutParams);

        // Both callbacks build and show the QR code, so it appears whether or not the avatar
        // loads; only the centre image differs.
        LoadingImgUtil.getCacheImageBitmap(imageUrl, null, new ImageSize(50, 50),
                new LoadingImgUtil.onLoadingImageListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                try {
                        image.setImageBitmap(loadedImage);
                        // The QR bitmap is built here, after the extras were read, so pid is
                        // already set.
                        qrWeakReference = new WeakReference<>(createQRCodeBitmap());
                        // The avatar is first scaled to PORTRAIT_SIZE square, then given rounded
                        // corners by CommonTools.
                        portraitWeakReference = new WeakReference<>(CommonTools.getRoundRectBitmap(getApplicationContext(), initProtrait(PORTRAIT_SIZE, loadedImage)));

                        // createQRCodeBitmap returns null when encoding fails; the view is then
                        // left without a QR image.
                        if (qrWeakReference.get() == null) {
                            showLog("生成二维码失败");
                        } else {
                            // Draws onto the QR bitmap in place, before the view receives it.
                            createQRCodeBitmapWithPortrait(qrWeakReference.get(), portraitWeakReference.get());
                            qrcode.setImageBitmap(qrWeakReference.get());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            @Override
            public void onLoadingFailed() {
                try {
                    image.setImageResource(R.mipmap.falseimg);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass reads only the image size; the sample size is the width
                    // divided by 55 and rounded. For example, 192 px gives 3.49, which becomes 3.
                    // The decoder rounds that down to a power of two, 2, so it decodes at 96 px
                    // and initProtrait then scales to 55.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(getAssets().open("icon.png"), null, opts);
                    double sampleSize = opts.outWidth * 1.0 / PORTRAIT_SIZE;
                    opts.inSampleSize = (int) Math.round(sampleSize);
                    opts.inJustDecodeBounds = false;
                    qrWeakReference = new WeakReference<>(createQRCodeBitmap());
                    // The asset is opened a second time because the bounds-only decode consumed
                    // the first stream.
                    portraitWeakReference = new WeakReference<>(CommonTools.getRoundRectBitmap(getApplicationContext(), initProtrait(PORTRAIT_SIZE, BitmapFactory.decodeStream(getAssets().open("icon.png"), null, opts))));

                    createQRCodeBitmapWithPortrait(qrWeakReference.get(), portraitWeakReference.get());
                    qrcode.setImageBitmap(qrWeakReference.get());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        name.setText(p_name);
    }

    /**
     * Scales each axis on its own to size × size, so a non-square image is stretched rather than
     * cropped; returns null if scaling throws, e.g. for a null bitmap.
     */
    private Bitmap initProtrait(int size, Bitmap bitmap) {
        Bitmap portait = null;
        try {
            Matrix mMatrix = new Matrix();
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            mMatrix.setScale(size / width, size / height);
            portait = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, mMatrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return portait;
    }


    /**
     * Centres the portrait on a QRCODE_SIZE square: with a 55 px portrait, left = top = (400 − 55)
     * / 2 = 172 and right = bottom = 227. The portrait must be non-null, and qr must be mutable
     * because a Canvas draws into it.
     */
    private void createQRCodeBitmapWithPortrait(Bitmap qr, Bitmap portrait) {
        int left, top, right, bottom;
        Rect mRect1, mRect2;
        int portrait_W = portrait.getWidth();
        int portrait_H = portrait.getHeight();
        left = (QRCODE_SIZE - portrait_W) / 2;
        top = (QRCODE_SIZE - portrait_H) / 2;
        right = left + portrait_W;
        bottom = top + portrait_H;
        mRect1 = new Rect(left, top, right, bottom);
        Canvas canvas = new Canvas(qr);
        Paint mPaint = new Paint();
        // The white outline is 2 dp wide and uses that same value as its corner radius.
        int strokeWidth = CommonTools.dip2px(this, 2);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        RectF rect = new RectF(mRect1);
        // The outline is drawn first and straddles the rectangle edge, so the portrait covers its
        // inner half and the outer half frames it.
        canvas.drawRoundRect(rect, strokeWidth, strokeWidth, mPaint);
        mRect2 = new Rect(0, 0, portrait_W, portrait_H);
        canvas.drawBitmap(portrait, mRect2, mRect1, null);
    }


    private Bitmap createQRCodeBitmap() {
        Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
        // Level H lets a scanner recover roughly 30% damaged modules, which keeps the code
        // readable under the centre portrait.
        hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hashtable.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        Bitmap bitmap = null;
        // Payload is a JSON object with type "3" and id set to pid; if pid is null, put removes
        // the key and the id is absent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "3");
            jsonObject.put("id", pid);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // The encoder returns a matrix at least QRCODE_SIZE on each side, including the quiet
            // zone.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(jsonObject.toString(),
                    BarcodeFormat.QR_CODE,
                    QRCODE_SIZE,
                    QRCODE_SIZE,
                    hashtable);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] data = new int[width * height];
            // Row-major pixel array for setPixels with stride equal to the width: dark modules
            // become opaque black, all others opaque white.
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y))
                        data[y * width + x] = 0xff000000;
                    else {
                        CommonTools.dip2px(this, 10);
                        data[y * width + x] = 0xffffffff;
                    }
                }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            // On any encoding error the method logs and returns null.
            LogUtil.d("---------------------------------something error---------------------------");
            LogUtil.d("createQRCodeBitmap", e);
            e.printStackTrace();
        }

        return bitmap;
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Recycles only the bitmaps that have not been collected or already recycled, then
            // releases main_ll's drawing cache.
            if (qrWeakReference != null && qrWeakReference.get() != null && !qrWeakReference.get().isRecycled()) {
                qrWeakReference.get().recycle();
            }
            if (portraitWeakReference != null && portraitWeakReference.get() != null && !portraitWeakReference.get().isRecycled()) {
                portraitWeakReference.get().recycle();
            }
            if (main_ll != null){
                main_ll.setDrawingCacheEnabled(false);
                main_ll.destroyDrawingCache();
            }
            main_ll = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Saves at once when read-storage is already granted; otherwise it requests it with code
        // 20, which onRequestPermissionsResult hands to the superclass.
        switch (view.getId()){
            case R.id.save:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(OnlineSchoolQRCodeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(OnlineSchoolQRCodeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
                    } else {
                        ActivityCompat.requestPermissions(OnlineSchoolQRCodeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
                    }
                } else {
                    savePic();
                }
                break;
        }
    }

    // 保存图像到指定的路径
    public void savePic() {
        // Creates the target directory from Global.SAVEPICTURE if it does not exist.
        File dir = new File(Global.SAVEPICTURE);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        // Repeat save: copies the previously saved image into a new time-named file rather than
        // rendering main_ll again.
        if (!TextUtils.isEmpty(saveImgPath) && new File(saveImgPath).exists()) {
            try {
                // File names come from CommonTools' current-time string, trimmed, plus a .png
                // suffix.
                File mfile = new File(dir, CommonTools.getMsgCurrentTime().trim() + ".png");
                if (!mfile.exists()) {
                    mfile.createNewFile();
                }
                Utils.copyFile(mfile, new File(saveImgPath));
                CommonTools.showToast(getApplicationContext(), "保存成功");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            FileOutputStream fos = null;
            String fileNmae = "";
            try {
                File file = null;
                WeakReference<Bitmap> weakReference = null;
                try {
                    file = new File(dir, CommonTools.getMsgCurrentTime().trim() + ".png");
                    fos = new FileOutputStream(file);
                    // The drawing cache holds main_ll as rendered on screen, including the QR
                    // code, name and background.
                    if (main_ll.getDrawingCache(true) != null) {
                        weakReference = new WeakReference<>(main_ll.getDrawingCache(true));
                        // On API 19 and later the PNG is written straight to the file, its path is
                        // remembered and the media scanner is told about it. Earlier versions
                        // insert the bitmap into MediaStore instead and turn the returned content
                        // URI into a file path.
                        if (hasKitkat()) {
                            if (weakReference.get().compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                                fileNmae = file.getAbsolutePath();
                                saveImgPath = file.getAbsolutePath();
                                scanPhotos(file.getAbsolutePath(),getApplicationContext());
                                CommonTools.showToast(getApplicationContext(), "保存成功");
                            } else {
                                CommonTools.showToast(getApplicationContext(), "保存失败");
                            }
                        } else {
                            fileNmae = MediaStore.Images.Media.insertImage(getContentResolver(), weakReference.get(), "title", "description");
                            if (fileNmae != null && !"".equals(fileNmae)) {
                                fileNmae = CommonTools.getRealPathFromURI(getApplicationContext(), Uri.parse(fileNmae));
                                saveImgPath = fileNmae;
                                CommonTools.showToast(getApplicationContext(), "保存成功");
                            } else {
                                CommonTools.showToast(getApplicationContext(), "保存失败");
                            }
                        }
                        // The cache bitmap is recycled after writing, and the cache is then
                        // disabled and destroyed.
                        if (weakReference != null && weakReference.get() != null && !weakReference.get().isRecycled()) {
                            weakReference.get().recycle();
                        }
                    }
                    main_ll.setDrawingCacheEnabled(false);
                    main_ll.destroyDrawingCache();
                } catch (OutOfMemoryError error) {
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                System.gc();
            }
        }
    }


    /**
    * 判断系统版本是否不低于19
    */
    public static boolean hasKitkat(){
        // API level 19 is KitKat, the point where savePic switches from MediaStore insertion to
        // writing the file directly.
        return Build.VERSION.SDK_INT>=19;
    }

    /**
     * 安卓系统图片扫描
     * @param path
     */
    public static void scanPhotos(String path, Context context) {
        // Broadcasts a media-scan request for one file so the saved image appears in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //对返回数据进行判断，如果是授权成功就立即保存图片
        try {
            // For OPEN_ALBUM, a grant saves only if external storage is mounted. A denial shows an
            // explanatory dialog unless one is already showing. An empty grantResults array makes
            // the index throw, and the empty catch swallows it.
            switch (requestCode) {
                case OPEN_ALBUM:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            savePic();
                        } else {
                            CommonTools.showToast(getApplicationContext(), R.string.insertSD);
                        }
                    }else {
                        if (!CustomSureDialog.getInstance().isAlertDialog()){
                            CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_external_storage), "知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomSureDialog.getInstance().cancelAlertDialog();
                                }
                            }).show();
                        }
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }catch (Exception e){
        }
    }
}
