package com.velretix.contacts.helper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import test.liruimin.utils.contacts.ContactInfo;

@RunWith(RobolectricTestRunner.class)
public class PaddleOcrImageProcessorTest {

    @Test
    public void photoOfTwoContactsGivesBothNamesAndNumbers() throws Exception {
        BufferedImage image = new BufferedImage(520, 140, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 520, 140);
        g.setColor(Color.BLACK);
        g.setFont(Font.createFont(Font.TRUETYPE_FONT,
                new File("/usr/share/fonts/truetype/wqy/wqy-microhei.ttc")).deriveFont(32f));
        g.drawString("张三 13812345678", 20, 50);
        g.drawString("李四 13987654321", 20, 110);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contacts.png");
        ImageIO.write(image, "png", photo);

        AtomicReference<List<ContactInfo>> found = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        new PaddleOcrImageProcessor().extractContactsFromImages(RuntimeEnvironment.getApplication(),
                Collections.singletonList(photo.getPath()), false, new PaddleOcrImageProcessor.ExtractionCallback() {
                    @Override
                    public void onProgress(int currentIndex, int totalImages) {
                    }

                    @Override
                    public void onContactsExtracted(List<ContactInfo> contacts, String message) {
                        error.set(message);
                        found.set(contacts);
                    }
                });
        for (int i = 0; i < 3000 && found.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(error.get());
        assertEquals(2, found.get().size());
        assertEquals("张三", found.get().get(0).getName());
        assertEquals("13812345678", found.get().get(0).getPhoneNumbers().get(0));
        assertEquals("李四", found.get().get(1).getName());
        assertEquals("13987654321", found.get().get(1).getPhoneNumbers().get(0));
    }
}
