package org.dorvoza.checker;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;

/**
 * SYSTEM_NAME is lower-cased, so contains("win") matches any Windows name. Other systems use
 * which.
 */
public class RegistryImpl implements Registry {
    final String SYSTEM_NAME = System.getProperty("os.name").toLowerCase();

    /**
     * Maps each display name to the process image names that show it is running. Lookups use exact
     * keys, and the exe names are matched as substrings of tasklist lines, with case taken into
     * account.
     */
    private static Map<String, List<String>> safeToolMap = new HashMap<>();
    static
    {
        safeToolMap.put("金山毒霸", Arrays.asList("kxescore.exe", "kupdata.exe","kxetray.exe","kwsprotect64.exe"));
        safeToolMap.put("360杀毒",  Arrays.asList("360sd.exe", "360tray.exe","360rp.exe","LiveUpdate360.exe","zhudongfangyu.exe"));
        safeToolMap.put("360卫士",  Arrays.asList("360Safe.exe", "360Tray.exe","LiveUpdate360.exe","ZhuDongFangYu.exe"));
        safeToolMap.put("腾讯电脑管家",  Arrays.asList("QQPCRTP.exe", "QQPCTray.exe","QQPCNetFlow.exe","QQPCRealTimeSpeedup.exe"));
        safeToolMap.put("火绒安全软件",  Arrays.asList("HipsDaemon.exe", "HipsTray.exe", "HipsLog.exe","HipsMain.exe","usysdiag.exe","wsctrl.exe"));
        safeToolMap.put("AVG",  Arrays.asList("avg.exe", "avgwdsvc.exe"));
        safeToolMap.put("Avast",  Arrays.asList("AvastUI.exe", "ashDisp.exe"));
        safeToolMap.put("趋势反病毒", Arrays.asList("ntrtscan.exe", "TMBMSRV.exe"));
        safeToolMap.put("ESET NOD32 Antivirus",  Arrays.asList("egui.exe", "TeguiProxy.exe","ekrn.exe","EShaSrv.exe"));
        safeToolMap.put("ClemWin Free Antivirus", Arrays.asList("ClamTray.exe", "clamscan.exe"));
        safeToolMap.put("GData(德国)", Arrays.asList("GDScan.exe", "AVKWCtl.exe","AVKCl.exe","AVKProxy.exe","AVKBackupService.exe","AVK.exe"));
        safeToolMap.put("赛门铁克", Arrays.asList("ccEvtMgr.exe", "ccSetMgr.exe","ccsvchst.exe","rtvscan.exe","smc.exe","smcGui.exe","snac.exe"));
        safeToolMap.put("卡巴斯基", Arrays.asList("avp.exe", "kavfs.exe","klnagent.exe","kavtray.exe","kavfswp.exe"));
        safeToolMap.put("Windows Defender", Arrays.asList("MsMpEng.exe", "NisSrv.exe", "MsSense.exe", "msseces.exe", "MpCmdRun.exe","MSASCui.exe","MSASCuiL.exe","SecurityHealthService.exe"));
    }

    /**
     * Adds up across every checkProcessGroup call on this instance and is never reset.
     */
    private Integer score = 0;

    public Integer getScore()
    {
        return score;
    }

    public String getJdkInfo()
    {
        String result="<html>";
        // 获取java版本属性
        String  javaVersion = System.getProperty("java.version");
        result+="Java JDK版本: "+javaVersion+"<br>";
        // 获取java安装路径
        String  javaHome = System.getProperty("java.home");
        result+="Java Jre目录: "+javaHome+"</html>";

        return result;
    }

    /**
     * Returns the first output line that contains typeName, or an error or not-found message.
     * Callers therefore always receive a string to display, never null.
     */
    private String exeCmdWithPath(String typeName) {
        // 调用命令行工具来获取路径
        try {
            ProcessBuilder processBuilder ;
            Process process;
            if (SYSTEM_NAME.contains("win")) {
                processBuilder = new ProcessBuilder("cmd", "/c", "where",typeName);
                process = processBuilder.start();
            } else {
                processBuilder = new ProcessBuilder("which",typeName );
                process = processBuilder.start();
            }

            // 读取命令行工具的输出
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line ;
                while ((line = reader.readLine()) != null) {
                    // 提取路径
                    if (line.contains(typeName)) {
                        return line;
                    }
                }
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            return String.format("%s RunTimeError:%s", typeName,e.getMessage());
        }
        return String.format("%s 找不到。(请检查环境变量path配置)", typeName);
    }

    /**
     * 拿到版本信息
     *
     * eg："adb --version","Android Debug Bridge version"
     * @param checkKey 检查文本
     * @param cmd 输入的命令行
     * */
    private String exeCmdForValue(String cmd,String checkKey) {
        // 调用命令行工具来获取版本
        try {
            ProcessBuilder processBuilder ;
            Process process;
            if (SYSTEM_NAME.contains("win")) {
                processBuilder = new ProcessBuilder("cmd", "/c", cmd);
                process = processBuilder.start();
            } else {
                // On systems other than Windows, the command itself runs, split into its words,
                // for example "adb" "--version".
                processBuilder = new ProcessBuilder(cmd.split(" "));
                process = processBuilder.start();
            }

            // 读取命令行工具的输出
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line ;
                while ((line = reader.readLine()) != null) {
                    if (line.contains(checkKey)) {
                        // Removes the bare tool name from the matched line. For example, with "adb
                        // --version" only "adb" is removed after checkKey is stripped.
                        cmd=cmd.replace("--version","").trim();
                        return line.replace(checkKey,"").replace(cmd,"").trim();
                    }
                }
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            return String.format("%s RunTimeError:%s", cmd,e.getMessage());
        }
        return String.format("%s 获得未知结论", cmd);
    }

    @Override
    public Boolean findKeyByRegistry(String key) {
        return Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE, key);
    }

    /**
     * @param softwarePath 需要查询的注册表路径
     * @param key 需要读到的键值 softwarePath,"Version"
     * @return 需要读到的值
     */
    @Override
    public String readKeyByRegistry(String softwarePath,String key) {
        // The key is checked first, so a missing key gives an empty string rather than an
        // exception. A read failure appends the exception message to that empty value.
        boolean existsTag=findKeyByRegistry(softwarePath);
        String value="";
        System.out.println(existsTag);
        if (existsTag)
            {
            try{
            value = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, softwarePath, key);
            }
            catch (Exception e)
            {
                value+=e.getMessage();
            }
        }
        return value;
    }

    @Override
    public String findScrcpyEnv() {
        return exeCmdWithPath("scrcpy");
    }

    @Override
    public String findAdbEnv() {
        return exeCmdWithPath("adb");
    }

    @Override
    public String showVersion(String cmd,String checkKey) {
        return exeCmdForValue(cmd,checkKey);
    }

    /**
     * 检查Java运行的Windows系统中，是否存在某组软件对应的进程在运行
     *
     * @param keyName 组软件名称
     * @return 查询结果表述
     */
    public String checkProcessGroup(String keyName)
    {
        boolean isRunning = false;
        try
        {
            Process proc = Runtime.getRuntime().exec("tasklist");
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Breaks only out of the name loop, so the score can rise once per tasklist line.
                // Two running processes from the same product add 2.
                for (String exe : safeToolMap.get(keyName))
                {
                 if (line.contains(exe))
                    {
                        isRunning = true;
                        score+=1;
                        break;
                    }
                }
            }
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // isRunning stays false if tasklist cannot be started. In that case the result reads as
        // not detected and the score is unchanged.
        return isRunning? "检测出" + keyName + "进程，请检查安全等级设置。": "没有检测出" + keyName + "进程。";
    }

    public String checkProcessOnce(String keyName)
    {
        boolean isRunning = false;
        try
        {
            Process proc = Runtime.getRuntime().exec("tasklist");
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // This is a substring match, so a key like "Perf.exe" also matches any longer
                // image name that contains it.
                if (line.contains(keyName))
                {
                    isRunning = true;
                    break;
                }
            }
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return isRunning? "检测出" + keyName + "进程，软件进程存活。": "没有检测出" + keyName + "进程。";
    }

    public static void main( String[] args ) throws BackingStoreException, IOException {
        Registry registry=new RegistryImpl();
        System.out.println(registry.checkProcessGroup("金山毒霸"));

        System.out.println(registry.getJdkInfo());

    }
}
