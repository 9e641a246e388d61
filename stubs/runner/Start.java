// Stand-in for the device: the start command, which runs the game under Robolectric with the Lua script given by -Dlua.
package runner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dlua=examples/start.lua */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String lua = System.getProperty("lua", "examples/start.lua");
        new Game().start().runFile(lua);
    }
}
