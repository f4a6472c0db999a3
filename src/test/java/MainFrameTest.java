/*
 * Runs the whole program through its window: each test points the JVM's HTTP proxy at a local
 * port, deletes any old 100mile.xls, launches App, clicks the Start button and then polls the
 * labels until the run reports. One test leaves the port unserved, so every fetch fails; it
 * expects status "Complited: false" and no spreadsheet. The other test serves stubs/site through
 * SiteStandIn and checks the written workbook row by row. runStart fills the four fields on the
 * event thread, and the test thread reads them afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.junit.Test;

public class MainFrameTest {

    private JLabel count;
    private JLabel status;
    private JButton start;
    /**
     * This is read straight after doClick, while the click's handler has just returned on the
     * event thread, so it shows the button's state before the run can end.
     */
    private boolean startEnabledWhileRunning;

    @Test(timeout = 120000)
    public void unreachableSiteEndsTheRunAsFailedWithoutAFile() throws Exception {
        // The socket behind this port is already closed, so nothing listens there and every
        // proxied request is refused.
        runStart(freePort());
        await(status, "Complited: false");
        assertFalse(new File("100mile.xls").exists());
    }

    @Test(timeout = 120000)
    public void startWritesOneRowPerProductOfTheSite() throws Exception {
        int port = freePort();
        // The basedir property must name the project root; if it is unset, the string
        // concatenation produces "null/stubs/site".
        SiteStandIn.main(new String[] {System.getProperty("basedir") + "/stubs/site", String.valueOf(port)});
        runStart(port);
        assertFalse(startEnabledWhileRunning);
        await(status, "Complited: true");
        assertTrue(start.isEnabled());
        await(count, "Count search Products: 3");
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream("100mile.xls"))) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            // No product is written to row 0, so a last row number of 3 means products fill rows 1
            // to 3.
            assertNull(sheet.getRow(0));
            assertEquals(3, sheet.getLastRowNum());
            // The number of trailing cells differs from product to product: the tent has two after
            // the 5000, and the stove has an empty price and one.
            assertRow(sheet.getRow(1), "http://100mile.ru/tent.html", "Tent", "Camping",
                    "Two-person tent. Технические характеристики: weight 2 kg",
                    "<strong>Технические характеристики:</strong> weight 2 kg", "T1", "5000", "T1_0", "T1_1");
            assertRow(sheet.getRow(2), "http://100mile.ru/stove.html", "Stove", "Camping",
                    "Gas stove. Технические характеристики: power 3 kW",
                    "<strong>Технические характеристики:</strong> power 3 kW", "S1", "", "S1_0");
            assertEquals("Lights", sheet.getRow(3).getCell(2).getStringCellValue());
            assertEquals("L1_0", sheet.getRow(3).getCell(7).getStringCellValue());
        }
    }

    private static void assertRow(HSSFRow row, String... cells) {
        for (int cell = 0; cell < Math.max(cells.length, row.getLastCellNum()); cell++) {
            // Expected values run out as empty strings, and DataFormatter formats a missing cell
            // as "". A row therefore fails if it has any extra non-empty cell: with 8 values given
            // for the stove, a ninth cell must be blank.
            assertEquals(cell < cells.length ? cells[cell] : "", new DataFormatter().formatCellValue(row.getCell(cell)));
        }
    }

    private void runStart(int proxyPort) throws Exception {
        // The proxy must be set before App starts, because every page request of the run goes
        // through it.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        new File("100mile.xls").delete();
        App.main(new String[0]);
        // App.main queued the frame's construction first, and the event queue runs in order, so
        // the MainFrame exists when this task runs.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                // The visibility check skips frames that an earlier test in the same JVM has
                // already disposed.
                if (frame instanceof MainFrame && frame.isVisible()) {
                    Container pane = ((MainFrame) frame).getContentPane();
                    // Labels and button are found by their position in the content pane, so
                    // reordering the frame's components breaks these casts.
                    count = (JLabel) pane.getComponent(0);
                    status = (JLabel) pane.getComponent(1);
                    start = (JButton) pane.getComponent(2);
                    start.doClick();
                    startEnabledWhileRunning = start.isEnabled();
                    // The window closes, but the fields keep the labels, and the run still updates
                    // them while the test polls.
                    frame.dispose();
                }
            }
        });
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose any free port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void await(JLabel label, String text) throws InterruptedException {
        // This waits at most 600 × 100 ms = 60 s, within the 120 s test timeout; the assertion
        // then reports the last text it saw.
        for (int tries = 0; tries < 600 && !text.equals(label.getText()); tries++) {
            Thread.sleep(100);
        }
        assertEquals(text, label.getText());
    }
}
