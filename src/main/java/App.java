/*
 * Starts the program by opening a MainFrame titled "100mile parser" on the Swing event thread.
 */
import javax.swing.SwingUtilities;

public class App {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new MainFrame("100mile parser");
            }
        });
    }
}
