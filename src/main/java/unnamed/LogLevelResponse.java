/*
 * Response whose level is fixed at 4 by the constructor and final.
 */
package unnamed;

public final class LogLevelResponse extends BaseResponse {
  public final int level;

  public LogLevelResponse() {
    level = 4;
  }

  public final int getLevel() {
    return this.level;
  }
}
