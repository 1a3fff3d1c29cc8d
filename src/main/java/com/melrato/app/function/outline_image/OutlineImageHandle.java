/*
 * Turns an HTML page into a local copy under an outline_html directory, replacing embedded base64
 * images with files on disk. The constructor wipes and recreates that directory, so every new
 * handle starts empty. Subscribing to processHtml writes index.html and parses it with Jsoup. Each
 * data:image src is decoded into a PNG-encoded file under origin and compressed to a JPEG of at
 * most 500x500 in the main directory. The tag's src is then repointed and the original's absolute
 * path recorded, after which index.html is rewritten and its path emitted.
 */
package com.melrato.app.function.outline_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.download.FileUtil;
import app.util.Logger2;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import rx.Observable;
import rx.Subscriber;

public class OutlineImageHandle {

    public Context context;

    public final String outlineDir;

    public OutlineImageHandle(Context context) {
        this.context = context;
        outlineDir = FileUtil.getStoragePath(context) + "/outline_html";
        File file = new File(outlineDir);
        // mkdir creates only the last directory level, so the storage path's parent must already
        // exist for the directory to be created.
        if (!file.exists()) {
            //文件夹不存在,创建文件夹
            file.mkdir();
        } else {
            //文件夹存在,删除文件夹
            FileUtil.deleteFile(file);
            file.mkdir();
        }
    }

    /**
     * 将base64图片解码文件存储
     *
     * @param base64Data 图片的base64数据
     * @param dir        存储的目录
     * @param fileName   存储的文件名
     */
    private File saveBase64Image(String base64Data, String dir, String fileName) throws Exception {
        // Everything after the first "base64," is decoded; for example,
        // "data:image/png;base64,AAAA" yields "AAAA". If the marker is absent, indexOf gives -1
        // and substring(6) drops just the first six characters.
        int index = base64Data.indexOf("base64,");
        String data = base64Data.substring(index + 7);

        byte[] bytes = Base64.decode(data, Base64.DEFAULT);

        // If the bytes are not an image, decodeByteArray returns null and compress throws, and the
        // exception reaches processHtml's onError. Otherwise the bitmap is re-encoded as PNG
        // whatever its source format; the quality value is ignored for PNG.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        File file = new File(dir, fileName);
        FileOutputStream fout = new FileOutputStream(file);
        // The finally closes the stream even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } finally {
            fout.close();
        }

        return file;
    }

    /**
     * 清空大纲下的图片资源目录
     */
    public void clearOutlineDir() {
        // Removes the directory itself, not just its contents. After this, processHtml's writes
        // fail until a new handle recreates the directory.
        if (outlineDir != null) {
            File file = new File(outlineDir);
            if (file.exists()) {
                FileUtil.deleteFile(file);
            }
        }
    }

    /**
     * 过滤网页的base64图片为压缩图片,将各个图片的srcurl变为本地图片的url
     * 并在图片标签内存储原图的绝对路径,absolute_path
     * 返回处理后的html资源路径
     */
    public Observable<String> processHtml(final String html) {
        // Nothing runs until subscription, and each subscription repeats the whole job on the
        // subscriber's thread.
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    //保存html至外存
                    final String processedHtmlStr = writeText(html, outlineDir, "index.html");
                    //处理图片资源
                    document = Jsoup.parse(html, "UTF-8");//将html转换成Document
                    ArrayList<Element> imgElements = document.select("img");
                    if (imgElements != null && imgElements.size() > 0) {
                        // The index i counts every img tag, not only the base64 ones, and names
                        // that image's files. For example, the third tag produces origin/2.jpg and
                        // src "2.jpeg".
                        for (int i = 0; i < imgElements.size(); i++) {
                            //遍历图片标签内容
                            if (imgElements.get(i).attr("src").startsWith("data:image/")) {
                                //属性包含base64,则保存原图及压缩图片在本地外存并修改原页面上img标签属性
                                //将base64编码保存到本地指定文件夹内
                                String temp_dir = outlineDir + "/origin";
                                File file = new File(temp_dir);
                                if (!file.exists()) {
                                    file.mkdir();
                                }

                                // The first failure here aborts the loop, leaving later images
                                // unprocessed and index.html holding the unmodified page.
                                File originFile = saveBase64Image(imgElements.get(i).attr("src"), temp_dir, i + ".jpg");
                                //图片压缩
                                File newFile = new Compressor.Builder(context)
                                        .setMaxWidth(500.0F)
                                        .setMaxHeight(500.0F)
                                        .setQuality(75)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(outlineDir)
                                        .build()
                                        .compressToFile(originFile);
                                Logger2.log("压缩完成  file: " + newFile.getAbsolutePath() + newFile.getName());
                                //更改img标签的src为本地的压缩文件路径
                                imgElements.get(i).attr("src", i + ".jpeg");
                                imgElements.get(i).attr("absolute_path", originFile.getAbsolutePath());
                            }
                        }
                        //保存Document,重新保存网页资源
                        writeText(document.html(), outlineDir, "index.html");//重新保存
                    }
                    // The emitted path is the one from the first write. The second write replaces
                    // the same index.html, so the path points to the rewritten page.
                    subscriber.onNext(processedHtmlStr);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, whether in writing, decoding or compressing, ends the stream
                    // with onError and emits no path. Files already written are kept.
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 保存文本数据至指定目录下的文件,返回文件的绝对路径
     */
    private String writeText(String text, String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            //文件不存在,创建文件
            file.createNewFile();
        }
        byte bytes[] = text.getBytes(Charset.forName("UTF-8"));
        // The stream opens without append, so an existing index.html is overwritten from the
        // start.
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
        return file.getAbsolutePath();
    }

    /**
     * Null until processHtml's subscription parses a page, and replaced on every run.
     */
    public Document document;
}
