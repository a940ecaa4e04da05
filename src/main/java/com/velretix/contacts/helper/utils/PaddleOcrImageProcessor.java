/*
 * Runs on-device OCR over a list of images to collect contacts, and reports back on the main
 * thread. extractContactsFromImages queues a job on one worker thread: prepareAssets copies the
 * model, label and config files from assets into private storage, a Native engine is initialized
 * with those paths, and each image's text is read and parsed by parseNativeContacts before the
 * engine is released. ExtractionCallback gets one progress call per image and one final result
 * call, which postError also uses for early failures.
 */
package com.velretix.contacts.helper.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.paddle.lite.demo.ppocr_demo.Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import test.liruimin.utils.contacts.ContactInfo;

/**
 * PaddlePaddle-Lite 端侧 OCR 图片处理器。
 *
 * <p>使用 assets 中的 PP-OCRv4 mobile 模型，
 * 首次使用时复制到应用私有目录后再加载。</p>
 */
public class PaddleOcrImageProcessor {
    private static final String TAG = "PaddleOcrProcessor";

    /**
     * Subfolder of the app files directory that receives the copied assets; a different name means
     * copyAsset finds nothing there and copies everything again.
     */
    private static final String ASSET_VERSION_DIR = "paddle_ocr_lite_214_1280_v4";
    private static final String MODEL_DIR = "models";
    private static final String LABEL_DIR = "labels";
    private static final String LABEL_FILE = "ppocr_keys_v1.txt";
    private static final String CONFIG_FILE = "config.txt";

    private static final String DET_MODEL = "PP-OCRv4_mobile_det.nb";
    private static final String CLS_MODEL = "ch_ppocr_mobile_v2.0_cls_slim_opt.nb";
    private static final String REC_MODEL = "PP-OCRv4_mobile_rec.nb";

    /**
     * Single worker thread, so overlapping calls to extractContactsFromImages run one after
     * another in submission order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so every ExtractionCallback method runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * onProgress gets a 1-based index and the total before each image is read; onContactsExtracted
     * comes once at the end with the contacts and an error message or null.
     */
    public interface ExtractionCallback {
        void onProgress(int currentIndex, int totalImages);

        void onContactsExtracted(List<ContactInfo> contacts, String error);
    }

    /**
     * Returns at once and does the work on executorService; isPhoneOnly selects inference type 0
     * instead of 1 and makes each whole output line a phone number.
     */
    public void extractContactsFromImages(Context context,
                                          List<String> imagePaths,
                                          boolean isPhoneOnly,
                                          ExtractionCallback callback) {
        executorService.execute(() -> {
            // Declared outside the try so the finally block can release the engine on every path
            // once it exists.
            Native ocr = null;
            try {
                if (imagePaths == null || imagePaths.isEmpty()) {
                    postError(callback, "没有可识别的图片");
                    return;
                }

                // Uses the application context, since the work finishes later on another thread.
                Context appContext = context.getApplicationContext();
                // Copies assets on first use; an IOException here falls to the outer catch and is
                // reported as a failure.
                File modelRoot = prepareAssets(appContext);
                File detModel = new File(new File(modelRoot, MODEL_DIR), DET_MODEL);
                File clsModel = new File(new File(modelRoot, MODEL_DIR), CLS_MODEL);
                File recModel = new File(new File(modelRoot, MODEL_DIR), REC_MODEL);
                File labelFile = new File(new File(modelRoot, LABEL_DIR), LABEL_FILE);
                File configFile = new File(modelRoot, CONFIG_FILE);

                Log.d(TAG, "Loading PP-OCRv4 mobile models from " + modelRoot.getAbsolutePath());
                ocr = new Native();
                boolean loaded = ocr.init(appContext,
                        detModel.getAbsolutePath(),
                        clsModel.getAbsolutePath(),
                        recModel.getAbsolutePath(),
                        configFile.getAbsolutePath(),
                        labelFile.getAbsolutePath(),
                        4,
                        "LITE_POWER_HIGH");
                // A false result ends the run with an error, and the finally block still releases
                // ocr.
                if (!loaded) {
                    postError(callback, "PaddleOCR 初始化失败，请确认模型和 native so 已集成");
                    return;
                }

                List<ContactInfo> contacts = new ArrayList<>();
                String firstError = null;
                for (int i = 0; i < imagePaths.size(); i++) {
                    // One-based for progress and messages, and effectively final so the lambda can
                    // capture it.
                    int current = i + 1;
                    mainHandler.post(() -> callback.onProgress(current, imagePaths.size()));
                    String imagePath = imagePaths.get(i);
                    int inferenceType = isPhoneOnly ? 0 : 1;
                    // Failures are caught per image so the remaining images are still read.
                    try {
                        String ocrText = ocr.processImage(imagePath, inferenceType);
                        Log.d(TAG, "PP-OCRv4 image " + current + "/" + imagePaths.size() + " raw text:\n" + ocrText);
                        contacts.addAll(parseNativeContacts(ocrText, isPhoneOnly));
                    } catch (Throwable e) {
                        Log.e(TAG, "第" + current + "张图片识别失败", e);
                        // Only the first failure is kept: if images 2 and 4 fail, the message
                        // names image 2.
                        if (firstError == null) {
                            firstError = "第" + current + "张图片识别失败：" + e.getMessage();
                        }
                    }
                }

                // The error reaches the callback only when nothing was found; if image 1 fails but
                // image 2 yields a contact, the callback gets that contact and a null error.
                String finalError = contacts.isEmpty() ? firstError : null;
                mainHandler.post(() -> callback.onContactsExtracted(contacts, finalError));
            } catch (Throwable e) {
                Log.e(TAG, "PaddleOCR 识别失败", e);
                postError(callback, "PaddleOCR 识别失败：" + e.getMessage());
            } finally {
                // Runs on the worker thread after the result has been posted to the main thread.
                if (ocr != null) {
                    ocr.release();
                }
            }
        });
    }

    /**
     * Returns the root holding models, labels and config.txt in the layout
     * extractContactsFromImages builds its paths from.
     */
    private File prepareAssets(Context context) throws IOException {
        File root = new File(context.getFilesDir(), ASSET_VERSION_DIR);
        copyAsset(context, MODEL_DIR + "/" + DET_MODEL,
                new File(new File(root, MODEL_DIR), DET_MODEL));
        copyAsset(context, MODEL_DIR + "/" + CLS_MODEL,
                new File(new File(root, MODEL_DIR), CLS_MODEL));
        copyAsset(context, MODEL_DIR + "/" + REC_MODEL,
                new File(new File(root, MODEL_DIR), REC_MODEL));
        copyAsset(context, LABEL_DIR + "/" + LABEL_FILE,
                new File(new File(root, LABEL_DIR), LABEL_FILE));
        copyAsset(context, CONFIG_FILE, new File(root, CONFIG_FILE));
        return root;
    }

    private void copyAsset(Context context, String assetPath, File target) throws IOException {
        // Any non-empty existing file counts as already copied, so later runs skip it; its size is
        // not compared with the asset.
        if (target.exists() && target.length() > 0) {
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // 先写临时文件，写完再改名，中途失败不会留下被当作完整的半截文件
        File part = new File(target.getPath() + ".part");
        try (InputStream input = context.getAssets().open(assetPath);
             FileOutputStream output = new FileOutputStream(part)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        // renameTo signals failure by returning false, so it is turned into an IOException that
        // the caller reports.
        if (!part.renameTo(target)) {
            throw new IOException("无法保存 " + target.getName());
        }
    }

    /**
     * Each non-blank line of the OCR text becomes one contact with a single phone number.
     */
    private List<ContactInfo> parseNativeContacts(String rawText, boolean isPhoneOnly) {
        List<ContactInfo> contacts = new ArrayList<>();
        if (rawText == null || rawText.trim().isEmpty()) {
            return contacts;
        }

        String[] lines = rawText.split("\\n");
        for (String line : lines) {
            String clean = line == null ? "" : line.trim();
            if (clean.isEmpty()) {
                continue;
            }
            String name = "";
            String phone = clean;
            if (!isPhoneOnly) {
                // Splits at the first tab only: "A\t123" gives name "A" and phone "123", while a
                // line with no tab stays whole as the phone.
                int tabIndex = clean.split("\\t", 2).length == 2 ? clean.indexOf('\t') : -1;
                if (tabIndex >= 0) {
                    name = clean.substring(0, tabIndex).trim();
                    phone = clean.substring(tabIndex + 1).trim();
                }
            }
            if (!phone.isEmpty()) {
                ContactInfo contact = new ContactInfo();
                contact.getPhoneNumbers().add(phone);
                // The name stays unset when no tab was found, and always in phone-only mode.
                if (!name.isEmpty()) {
                    contact.setName(name);
                }
                contacts.add(contact);
                Log.d(TAG, "parsed native contact name=" + name + ", phone=" + phone);
            }
        }
        return contacts;
    }

    /**
     * Posts an empty list with the message, so the callback never gets a null list on failure.
     */
    private void postError(ExtractionCallback callback, String error) {
        mainHandler.post(() -> callback.onContactsExtracted(new ArrayList<>(), error));
    }
}
