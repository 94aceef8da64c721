package org.dorvoza.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RegistryImplTest {
    @TempDir
    Path dir;

    /** Runs a copy of /bin/sleep under the given image name, as a product's process would show in tasklist. */
    static Process startFake(Path dir, String exe) throws Exception
    {
        Path copy = Files.copy(Paths.get("/bin/sleep"), dir.resolve(exe));
        copy.toFile().setExecutable(true);
        return new ProcessBuilder(copy.toString(), "60").start();
    }

    @Test
    public void consoleCheckReportsRunningProduct() throws Exception
    {
        Process fake = startFake(dir, "kxetray.exe");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buffer, true, "UTF-8"));
            RegistryImpl.main(new String[0]);
        } finally {
            System.setOut(out);
            fake.destroy();
        }
        String printed = buffer.toString(StandardCharsets.UTF_8);
        assertTrue(printed.startsWith("检测出金山毒霸进程"), printed);
        assertTrue(printed.contains("Java JDK版本: " + System.getProperty("java.version")), printed);
    }

    @Test
    public void scoreCountsMatchingLinesAcrossCalls() throws Exception
    {
        Process first = startFake(dir, "kxetray.exe");
        Process second = startFake(dir, "kxescore.exe");
        try {
            Registry registry = new RegistryImpl();
            assertEquals("检测出金山毒霸进程，请检查安全等级设置。", registry.checkProcessGroup("金山毒霸"));
            assertEquals(2, registry.getScore());
            registry.checkProcessGroup("金山毒霸");
            assertEquals(4, registry.getScore());
            assertEquals("检测出kxetray.exe进程，软件进程存活。", registry.checkProcessOnce("kxetray.exe"));
            assertEquals("没有检测出NoSuch.exe进程。", registry.checkProcessOnce("NoSuch.exe"));
        } finally {
            first.destroy();
            second.destroy();
        }
    }

    @Test
    public void adbPathAndVersion()
    {
        Registry registry = new RegistryImpl();
        String adb = registry.findAdbEnv();
        assertTrue(adb.endsWith("/adb") && new File(adb).canExecute(), adb);
        String version = registry.showVersion("adb --version", "Android Debug Bridge version");
        assertTrue(version.matches("\\d+(\\.\\d+)+"), version);
    }

    @Test
    public void versionOfMissingProgramIsRunTimeError()
    {
        String result = new RegistryImpl().showVersion("no-such-program --version", "version");
        assertTrue(result.startsWith("no-such-program --version RunTimeError:"), result);
    }
}
