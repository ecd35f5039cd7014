/*
 * Command-line entry that only calls the inherited static stop method.
 */
package pro.obvarel.daemon.app;

class Stopper extends ru.torteza.daemon.app.Stopper {

    public static void main(String[] args) {
        stop();
    }
}
