/* Stand-in for the Egame pay SDK's exit listener (a billing service that can't be had here). */
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
    void cancel();

    void exit();
}
