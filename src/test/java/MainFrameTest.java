import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.io.File;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainFrameTest {

    private JLabel count;
    private JLabel status;

    @Test(timeout = 120000)
    public void unreachableSiteEndsTheRunAsFailedWithoutAFile() throws Exception {
        File workbook = new File("100mile.xls");
        workbook.delete();
        runStart(freePort());
        await(status, "Complited: false");
        assertFalse(workbook.exists());
    }

    private void runStart(int proxyPort) throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        App.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof MainFrame && frame.isVisible()) {
                    count = (JLabel) ((MainFrame) frame).getContentPane().getComponent(0);
                    status = (JLabel) ((MainFrame) frame).getContentPane().getComponent(1);
                    ((JButton) ((MainFrame) frame).getContentPane().getComponent(2)).doClick();
                    frame.dispose();
                }
            }
        });
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void await(JLabel label, String text) throws InterruptedException {
        for (int tries = 0; tries < 600 && !text.equals(label.getText()); tries++) {
            Thread.sleep(100);
        }
        assertEquals(text, label.getText());
    }
}
