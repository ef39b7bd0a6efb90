/*
 * Shows the user's own QR screen: a ZXing QR bitmap carrying a small JSON payload with the stored
 * phone number, a scaled asset icon painted over its centre, and the avatar, name and region of
 * the User passed in the intent. onCreate binds the views; initView then sizes the QR and
 * background views from the screen width, builds and decorates the bitmap, and fills in the text.
 * The Save button and the popup's OK button both reach SavePic once storage permission allows it.
 * SavePic either captures main_ll to a timestamped PNG or copies the file saved earlier, with
 * saveImgPath as the state shared between saves.
 */
package com.daltaria.xiaoxin.myself.info;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的二维码
 */
public class MyQRActivity extends BaseActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback{
    private View topbar;
    private PopupWindow popupWindow;
    private RectImageView header;
    private TextView tv_name;
    private TextView tv_area;
    private RelativeLayout main_ll;
    private ImageView img_QR;//放置二维码
    private User user;
    /**
     * Holds only a weak link to the QR bitmap; img_QR keeps the bitmap alive once it has been set,
     * and onDestroy recycles it through this reference.
     */
    private WeakReference<Bitmap> weakReference;//二维码
    private WeakReference<Bitmap> portraitReference;//头像
    /**
     * Both the pixel size requested from the encoder and the square used to centre the portrait,
     * so changing it moves the overlay as well.
     */
    private static final int QRCODE_SIZE = 400;//二维码尺寸
    /**
     * Side length in pixels that initProtrait scales the asset icon to, whatever its original
     * size.
     */
    private static final int PORTRAIT_SIZE = 55;//头像的大小
    private ImageView image_bg;

    private final String mPageName = "MyQRActivity";
    private RelativeLayout layout_info;
    private int imgWidth=0;
    /**
     * A single request code shared by the WRITE request from the Save button and the READ request
     * from the popup, so onRequestPermissionsResult handles both the same way.
     */
    private final int OPEN_EXTERNAL_STORAGE = 20;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups come after setContentView, and initView comes after them, because
        // initView reads the layout params of the views found here.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_qr);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        //自定义标题栏
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("我的二维码").setRightText("保存").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SavePic runs at once only when CommonTools.checkPermission returns false; in the
                // other case the save is expected to come back through onRequestPermissionsResult
                // with OPEN_EXTERNAL_STORAGE.
                if (!CommonTools.checkPermission(MyQRActivity.this, null
                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        OPEN_EXTERNAL_STORAGE))
                SavePic();

            }
        }).build();


        header = (RectImageView) findViewById(R.id.header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_area = (TextView) findViewById(R.id.tv_area);
        img_QR = (ImageView) findViewById(R.id.img_QR);
        image_bg = (ImageView) findViewById(R.id.image_bg);
        main_ll = (RelativeLayout) findViewById(R.id.main_ll);
        // Turned on here so that SavePic can read main_ll's drawing cache; SavePic turns it off
        // again after the first capture.
        main_ll.setDrawingCacheEnabled(true);
        layout_info = (RelativeLayout) findViewById(R.id.layout_info);

    }

    @Override
    protected void initView() {
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) main_ll.getLayoutParams();
        // Width of the square QR view: the screen width minus main_ll's side margins minus 2
        // pixels. For example, a 1080 pixel screen with 40 pixel margins gives 1080 - 80 - 2 =
        // 998.
        imgWidth= CommonTools.getScreenWidth(this)-layoutParams.leftMargin-layoutParams.rightMargin-2;

        RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams) img_QR.getLayoutParams();
        layoutParams1.width=imgWidth;
        layoutParams1.height=imgWidth;
        // The 2 pixel side margins keep the QR view inside the width computed above.
        layoutParams1.leftMargin=2;
        layoutParams1.rightMargin=2;
        img_QR.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams) image_bg.getLayoutParams();
        // Integer maths for the background height: with imgWidth 998 and a leftMargin of 20,
        // 998*3/4 = 748 and (998/8 - 20)*2 = (124 - 20)*2 = 208, so the height is 956.
        layoutParams2.height =imgWidth*3/4+(imgWidth/8-layoutParams2.leftMargin)*2;
        image_bg.setLayoutParams(layoutParams2);


        user = (User) getIntent().getSerializableExtra("user");
        // The QR content comes from the phone number in UserPreference, not from the User extra
        // read just above.
        weakReference = new WeakReference<Bitmap>(createQRCodeBitmap());//二维码
        img_QR.setImageBitmap(weakReference.get());//显示二维码
        //在二维码中间添加头像
        portraitReference = new WeakReference<>(initProtrait("icon.png"));
        // Paints directly into the same mutable bitmap that img_QR already holds, so no second
        // bitmap is created. It expects both references to still return bitmaps.
        createQRCodeBitmapWithPortrait(weakReference.get(), portraitReference.get());
        // The avatar URL is built from Global.baseURL plus the avatar path stored in preferences,
        // while the name and region below come from the intent's User.
        LoadingImgUtil.loadimg(Global.baseURL + (UserPreference.getInstance(this).getAvatar()), header, null,true);
        tv_name.setText(user.fullName);
        tv_area.setText(user.provinceName + "." + user.cityName);
    }

    /**
     * 显示popup
     */
    private void showPopupWindow(){
        try {
            View view = getLayoutInflater().inflate(R.layout.popmenumsg, null);
            // Both sides use WRAP_CONTENT, so the popup measures itself from the inflated
            // popmenumsg layout.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Giving it a background drawable, together with the focusable and outside-touchable
            // settings below, lets a touch outside the popup close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(topbar, Math.abs(topbar.getWidth() - popupWindow.getWidth()) / 1, 0);
            popupWindow.setFocusable(true);
            popupWindow.update();
            popupWindow.setOutsideTouchable(true);
            RelativeLayout btn_add = (RelativeLayout) view.findViewById(R.id.btn_ok);
            RelativeLayout btn_sao = (RelativeLayout) view.findViewById(R.id.btn_cancel);
            // The two buttons share this activity's onClick, which tells them apart by view id.
            btn_add.setOnClickListener(this);
            btn_sao.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:

                // Permission is checked here before saving. Whether or not a rationale is
                // suggested, READ_EXTERNAL_STORAGE is requested with OPEN_EXTERNAL_STORAGE, so the
                // answer arrives in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                OPEN_EXTERNAL_STORAGE);
                    } else {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                OPEN_EXTERNAL_STORAGE);
                    }
                }else {
                    SavePic();
                }

                break;
            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Empty until the first successful save records the absolute path of the saved image; from
     * then on SavePic copies that file instead of capturing the view again.
     */
    private String saveImgPath="";
    public void SavePic() {
        FileOutputStream fos = null;
        File dir = new File(Global.SAVEPICTURE);
        if (!dir.exists()) {
            dir.mkdirs();// 创建文件夹
        }
        // Copy path: used only when an earlier save is recorded and its file still exists. It
        // makes a new file named with the trimmed current time and hands both files to
        // Utils.copyFile.
        if (!CommonTools.isEmpty(saveImgPath)&&new File(saveImgPath).exists()){
             try {

                 String time = CommonTools.getMsgCurrentTime();
                 File nowfile1 = new File(dir, time.trim() + ".png");
                 // Two saves that get the same time string share one name; the file is then reused
                 // instead of created.
                 if(!nowfile1.exists()){
                     nowfile1.createNewFile();}
                 File imagePath = new File(saveImgPath);
                 Utils.copyFile(nowfile1, imagePath);
                 CommonTools.showToast(getApplicationContext(), "保存成功");
              } catch (IOException e) {
                 e.printStackTrace();
             }
        }else {
            try {
                // 生成图片文件名
                String time = CommonTools.getMsgCurrentTime();
                File nowfile = new File(dir, time.trim() + ".png");
                fos = new FileOutputStream(nowfile);
                // getDrawingCache is called twice, once for this null check and once for the
                // reference below; a null cache skips saving entirely, with no toast.
                if (main_ll.getDrawingCache(true) != null) {
                    WeakReference<Bitmap> bitmapWeakReference = new WeakReference<Bitmap>(main_ll.getDrawingCache(true));
                    // From KitKat on, the PNG is written straight into the Global.SAVEPICTURE
                    // folder and a media scan is broadcast. Older versions insert the bitmap
                    // through MediaStore and record the real path of the returned content URI
                    // instead.
                    if (hasKitkat()){
                        boolean result = bitmapWeakReference.get().compress(Bitmap.CompressFormat.PNG, 100, fos); //保存图片
                        if (result){
                            saveImgPath=nowfile.getAbsolutePath();
                            scanPhotos(nowfile.getAbsolutePath(), getApplicationContext());
                            CommonTools.showToast(getApplicationContext(), "保存成功");
                        }else {
                            CommonTools.showToast(getApplicationContext(), "保存失败");
                        }
                    }else {
                        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapWeakReference.get(), "title", "description");
                        if (url == null || "".equals(url)){
                            CommonTools.showToast(getApplicationContext(), "保存失败");
                        }else {
                            saveImgPath=CommonTools.getRealPathFromURI(getApplicationContext(), Uri.parse(url));
                            CommonTools.showToast(getApplicationContext(), "保存成功");
                        }
                    }

                    // The captured bitmap is recycled only after compress or insertImage has
                    // finished with it.
                    if (bitmapWeakReference!=null&&bitmapWeakReference.get()!=null&&!bitmapWeakReference.get().isRecycled()){
                        bitmapWeakReference.get().recycle();
                    }
                }
                // Disabling and destroying the cache frees its memory; later saves then rely on
                // the copy path through saveImgPath.
                main_ll.setDrawingCacheEnabled(false);
                main_ll.destroyDrawingCache();
            } catch (Exception e) {
                e.printStackTrace();
            }catch (OutOfMemoryError e) {
                System.gc();
            }finally {
                // The stream is opened before the capture and may be null if opening failed, so it
                // is closed here only when it exists.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                // Reached for both the write and the read requests, since they share this code.
                case OPEN_EXTERNAL_STORAGE: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Even with permission granted, the save runs only when external storage
                        // is mounted; otherwise a toast asks for an SD card.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            SavePic();
                        } else {
                            CommonTools.showToast(getApplicationContext(), R.string.insertSD);
                        }

                    } else {
                        // A new explanation dialog is created only when isAlertDialog() returns
                        // false; its button just cancels it.
                        if (!CustomSureDialog.getInstance().isAlertDialog()) {
                            CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_external_storage), "知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CustomSureDialog.getInstance().cancelAlertDialog();
                                }
                            }).show();
                        }
                    }

                    break;
                }
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }catch (Exception e){

        }

    }

    // 是否为 Android 4.4 (KITKAT) 及以上版本
    public static boolean hasKitkat() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    // 通知相册更新
    public static void scanPhotos(String filePath, Context context) {
        // Broadcasts the new file's Uri so the media scanner indexes it and the picture shows up
        // in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls are paired across onResume and onPause under the same
        // mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 生成二维码
     */
    private Bitmap createQRCodeBitmap() {
        //配置参数
        Hashtable<EncodeHintType, Object> param = new Hashtable<>();
        // Level H lets about 30% of the code be lost or covered, which keeps it readable with the
        // 55 pixel portrait over the middle of the 400 pixel code.
        param.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//容错级别 这里选择最高H级别
        param.put(EncodeHintType.CHARACTER_SET, "UTF-8");//设置编码方式
        //设置二维码的内容
        String phone = UserPreference.getInstance(this).getPhoneNo();
        // The payload is the JSON text {"type":"1","id":<phone>}. A JSONException only skips that
        // put, so encoding still goes ahead.
        JSONObject qrobject = new JSONObject();
        try {
            qrobject.put("type","1");
            qrobject.put("id",phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(qrobject.toString(), BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, param);
            int width = matrix.getWidth();//宽
            int height = matrix.getHeight();//高
            // Row-major array: module (x, y) goes to index y*width + x, set to opaque black when
            // the matrix bit is set and opaque white when it is not.
            int[] pixels = new int[width * height];//通过位矩阵绘制
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    if (matrix.get(x, y)) {//有信息的地方黑色显示
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;//没有信息的地方白色显示
                    }
                }
            }
            // A bitmap from createBitmap(width, height, config) is mutable, which lets
            // createQRCodeBitmapWithPortrait draw onto it with a Canvas.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建位图
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an encoding or other exception, in which case img_QR gets a null
        // bitmap.
        return null;
    }

    /**
     * 在二维码中添加头像图片
     */
    private void createQRCodeBitmapWithPortrait(Bitmap topBitmap, Bitmap bottomBitmap) {
        //头像图片的大小
        int portrait_W = bottomBitmap.getWidth();
        int portrait_H = bottomBitmap.getHeight();
        //设置头像要显示的位置，即居中显示
        int left = (QRCODE_SIZE - portrait_W) / 2;
        int top = (QRCODE_SIZE - portrait_H) / 2;
        int right = left + portrait_W;
        int bottom = top + portrait_H;
        Rect rect1 = new Rect(left, top, right, bottom);

        //取得画布
        Canvas canvas = new Canvas(topBitmap);
        //设置画笔
        Paint paint = new Paint();
        // The border is 2dp in pixels, so its width depends on screen density. The same value is
        // used for the corner radius.
        int strokeWidth = CommonTools.dip2px(this,2);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        RectF rect3 = new RectF(rect1);
        // The white rounded outline is drawn first, then the portrait is drawn on top into the
        // same rectangle, so only the part of the stroke outside the rectangle stays visible.
        canvas.drawRoundRect(rect3, strokeWidth, strokeWidth, paint);
        //取得要绘制的头像的区域
        Rect rect2 = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        //绘制图像
        canvas.drawBitmap(bottomBitmap, rect2, rect1, null);
    }

    /**
     * 初始化头像
     */
    private Bitmap initProtrait(String tupian) {
        Bitmap temp;
        try {
            temp = BitmapFactory.decodeStream(getAssets().open(tupian));
            Matrix mMatrix = new Matrix();
            float width = temp.getWidth();
            float height = temp.getHeight();
            //缩放到头像大小
            mMatrix.setScale((float) PORTRAIT_SIZE / width, (float) PORTRAIT_SIZE / height);
            temp = Bitmap.createBitmap(temp, 0, 0, (int) width, (int) height, mMatrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException from opening the asset leads to a null result here.
            temp = null;
        }
        return temp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs after super.onDestroy. The recycled QR bitmap is the one shown in img_QR, and
            // each reference is checked for null or an earlier recycle before calling recycle.
            if (weakReference!=null&&weakReference.get()!=null&&!weakReference.get().isRecycled()){
                weakReference.get().recycle();
            }
            if (portraitReference!=null&&portraitReference.get()!=null&&!portraitReference.get().isRecycled()){
                portraitReference.get().recycle();
            }
            // Clears any drawing cache still held when no save turned it off earlier; exceptions
            // during this cleanup are ignored.
            if (main_ll!=null){
                main_ll.setDrawingCacheEnabled(false);
                main_ll.destroyDrawingCache();
            }
            main_ll=null;
            System.gc();
        }catch (Exception e){

        }
    }
}
