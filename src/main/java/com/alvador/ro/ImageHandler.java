/*
 * Downloads a picture by URL into external storage as a .temp file, then can stamp a title onto it
 * and save the result as a .jpg. downloadImg stores the name it derived in downloadImgName, and
 * addText2Bitmap reads that field to find its source. So a download, and its later asynchronous
 * write, must finish before a stamp can succeed. Both steps return early when storage is not
 * mounted, and compressImage separately shrinks a bitmap by re-encoding it.
 */
package com.alvador.ro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHandler {
    private static ImageHandler instance;
    /**
     * Set by the last downloadImg call that got past URL parsing and null until then; it is shared
     * through the single instance.
     */
    private String downloadImgName = null;
    /**
     * Every path this class builds is a file directly under the external storage root.
     */
    public final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

    public static synchronized ImageHandler getInstance() {
        if (instance == null) {
            instance = new ImageHandler();
        }

        return instance;
    }

    /**
     * 获取Org图片路径
     *
     * @param imageName
     * @return
     */

    public String getLocalOrgImagePath(String imageName) {
        // Downloaded originals get a .temp suffix, e.g. "banner" gives the root plus
        // "banner.temp", while stamped results use .jpg, so one name maps to two files.
        return IMAGE_PATH + imageName + ".temp";
    }


    /**
     * 获取Dst图片路径
     *
     * @param imageName
     * @return
     */

    public String getLocalDstImagePath(String imageName) {
        return IMAGE_PATH + imageName + ".jpg";
    }

    public boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * bitmap压缩
     *
     * @param bitmap
     * @return
     */
    public Bitmap compressImage(Bitmap bitmap) {
        // Returns a new bitmap decoded from the last JPEG encoding, so detail lost at the lowest
        // quality used stays in it; the input bitmap is not changed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality steps down by 15 per pass (100, 85, 70, ... 10) until the output is at most
        // 300 KB, or quality 10 is reached. Integer division lets up to 308,223 bytes pass, since
        // that still divides to 300.
        while (baos.toByteArray().length / 1024 > 300 && options > 10) {
            baos.reset();
            options -= 15;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Writes the bitmap as JPEG at quality 80 to the .jpg path for imageName; gives false only
     * when the file cannot be opened, since flush or close errors are logged and still give true.
     */
    private boolean saveMyBitmap(Bitmap bitmap, String imageName) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(getLocalDstImagePath(imageName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }


    /**
     * 根据path获取图片
     *
     * @param path
     * @return
     */
    public Bitmap getLocalBitmap(String path) {
        // FileNotFoundException is an IOException, so a missing file returns null through the
        // catch; a file that opens but does not decode also yields null from decodeStream.
        try {
            FileInputStream fis = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 在图片上添加文字
     *
     * @param title
     */
    public boolean addText2Bitmap(String title) {
        if (!isSDCardMounted()) {
            return false;
        }

        //目标图存在不重新生成目标图
        String dstImagePath = getLocalDstImagePath(title);
        if (new File(dstImagePath).exists()) {
            Log.i("belsano", "目标图已存在： " + dstImagePath);
            return true;
        }

        //原图不存在不生成目标图
        String orgImagePath = getLocalOrgImagePath(downloadImgName);
        if (!new File(orgImagePath).exists()) {
            Log.i("belsano", "目标图不存在： " + dstImagePath);
            return false;
        }

        //原图存在根据原图生成目标图
        Bitmap orgImg = getLocalBitmap(orgImagePath);
        if (orgImg == null) {
            return false;
        }
        int width = orgImg.getWidth();
        int height = orgImg.getHeight();
        Log.v("belsano", "画图width = " + width + " height = " + height);

        // Canvas needs a mutable bitmap and BitmapFactory returns immutable ones by default, so
        // the source is drawn at full size onto a new ARGB_8888 bitmap.
        Bitmap dstImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstImg);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(orgImg, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSkewX(-0.25f);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.YELLOW);
        // Text is centred 95 px right of the middle with its baseline 30 px above the bottom; a
        // 720 x 1280 source gives x = 455, y = 1250.
        canvas.drawText(title, width / 2 + 95, height - 30, textPaint);
        canvas.save();
        canvas.restore();
        orgImg.recycle();
        return saveMyBitmap(dstImg, title);
    }


    /**
     * Returns without fetching when storage is unmounted, the URL is null or empty, no name can be
     * derived, or the .temp file already exists.
     */
    public void downloadImg(Activity activity, String picUrl) {
        if (!isSDCardMounted()) {
            Log.e("belsano", "请检查SD卡是否可用");
            return;
        }

        if (picUrl == null || picUrl.equals("")) {
            return;
        }

        File dir = new File(IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Log.i("belsano", "链接：" + picUrl);
        try {
            // The name is the text between the last '/' and the first ".jpg", so
            // ".../img/banner.jpg" gives "banner"; with no ".jpg", indexOf gives -1, substring
            // throws, and the field keeps its old value.
            downloadImgName = picUrl.substring(picUrl.lastIndexOf("/") + 1, picUrl.indexOf(".jpg"));
            Log.i("belsano", " 图片名：" + downloadImgName);
        } catch (Exception e) {
            return;
        }

        final String orgImagePath = getLocalOrgImagePath(downloadImgName);
        if (new File(orgImagePath).exists()) {
            Log.i("belsano", "图片已经存在" + IMAGE_PATH);
            return;
        }

        // The name was taken before this, so the timestamp only makes each request URL distinct,
        // keeping cached copies of the URL from being reused.
        picUrl = picUrl + "?dt=" + System.currentTimeMillis();

        // Glide decodes the image and re-encodes it as JPEG quality 80 bytes for the target, whose
        // write runs after this method has returned.
        Glide.with(activity)
                .load(picUrl)
                .asBitmap()
                .toBytes(Bitmap.CompressFormat.JPEG, 80)
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                        FileOutputStream fOut = null;
                        try {
                            // On a write failure the partial file is deleted, so a later call
                            // downloads again.
                            fOut = new FileOutputStream(orgImagePath);
                            fOut.write(bytes);
                            Log.i("belsano", "下载图片完成");
                        } catch (Exception e) {
                            e.printStackTrace();
                            new File(orgImagePath).delete();
                        } finally {
                            if (fOut != null) {
                                try {
                                    fOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }
}
