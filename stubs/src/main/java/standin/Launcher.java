// Console launcher of the stand-in server: loads plugins/*.jar from the working folder by their
// plugin.yml, enables them on the main thread, then reads console lines until "stop" or the end of
// input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import org.bukkit.Server;
import org.bukkit.scheduler.BukkitScheduler;

public class Launcher {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URL url = jar.toURI().toURL();
            server.getPluginManager().loadPlugin(new URLClassLoader(new URL[]{url}), new URL("jar:" + url + "!/plugin.yml"));
        }
        BukkitScheduler.MAIN.submit(server.getPluginManager()::enablePlugins).get();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.equals("stop")) {
            if (!line.isBlank()) server.console(line);
        }
        server.console("stop");
        System.exit(0);
    }
}
