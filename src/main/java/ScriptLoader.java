/**
 * Holds one interpreter for the level script and GameConfig.maxSprites object interpreters, and
 * registers itself in GameConfig. loadScript reads /scripts/<name>, and loadObjects reads
 * /scripts/object0.ame onward, one file per slot.
 */
class ScriptLoader {
  ScriptInterpreter levelScript = new ScriptInterpreter();
  ScriptInterpreter[] objects = new ScriptInterpreter[ GameConfig.maxSprites ];
  int index;

  public ScriptLoader() {
    GameConfig.scriptLoader = this;
    this.index = 0;
    while (this.index < GameConfig.maxSprites) {
      this.objects[ this.index ] = new ScriptInterpreter();
      this.index++;
    }
  }

  public void loadScript(String scriptName) {
    this.levelScript.loadFromResource(new StringBuffer().append("/scripts/").append(scriptName).toString());
  }

  public void loadObjects() {
    this.index = 0;
    while (this.index < GameConfig.maxSprites) {
      this.objects[ this.index ].loadFromResource(new StringBuffer().append("/scripts/object").append(this.index).append(".ame").toString());
      this.index++;
    }
  }
}
