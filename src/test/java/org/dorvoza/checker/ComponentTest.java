package org.dorvoza.checker;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ComponentTest {
    @TempDir
    Path dir;

    @Test
    public void windowReportsProductsAndLevel() throws Exception
    {
        Process fake = RegistryImplTest.startFake(dir, "kxetray.exe");
        AtomicReference<JFrame> frame = new AtomicReference<>();
        AtomicReference<String> report = new AtomicReference<>("");
        try {
            Component.main(new String[0]);
            long deadline = System.currentTimeMillis() + 60000;
            while (!report.get().contains("杀毒软件安全等级") && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> {
                    StringBuilder texts = new StringBuilder();
                    for (Frame open : Frame.getFrames()) {
                        if (open.isShowing() && "检测环境".equals(open.getTitle())) {
                            frame.set((JFrame) open);
                            for (java.awt.Component child : frame.get().getContentPane().getComponents()) {
                                if (child instanceof JLabel) {
                                    texts.append(((JLabel) child).getText()).append('\n');
                                }
                            }
                        }
                    }
                    report.set(texts.toString());
                });
            }
        } finally {
            fake.destroy();
        }
        assertNotNull(frame.get());
        SwingUtilities.invokeAndWait(() -> frame.get().dispose());
        String text = report.get();
        assertTrue(text.contains("<br>检测出金山毒霸进程"), text);
        assertTrue(text.contains("<br>没有检测出360杀毒进程"), text);
        assertTrue(text.contains("杀毒软件安全等级:中"), text);
        assertTrue(text.contains("Java JDK版本: " + System.getProperty("java.version")), text);
    }
}
