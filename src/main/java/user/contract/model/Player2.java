/*
 * Player control methods taking an Identifiable source, a seek time, and play, pause and stop
 * commands.
 */
package user.contract.model;

public class Player2 {

  public void setSource(Identifiable source) {
    throw null;
  }

  public void seek(int time) {
    throw null;
  }

  public void play() {
    throw null;
  }

  public void pause() {
    throw null;
  }

  public void stop() {
    throw null;
  }
}
