package unnamed;

public final class LevelConfig extends BaseResponse {
  public final int level;

  /**
   * Every instance has level 4, and nothing can change it.
   */
  public LevelConfig() {
    level = 4;
  }

  public final int getLevel() {
    return this.level;
  }
}
