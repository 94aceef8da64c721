package org.dorvoza.checker;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Opens one Swing window that reports the local tool environment and which security products are
 * running; all checks run once, after a short progress animation.
 */
public class Component {
    public Component()
        {

            // Every component is built and shown on the event dispatch thread, because Swing
            // components may only be touched from that thread.
            SwingUtilities.invokeLater(
                    new Runnable(){
                        @Override
                        public void run()
                        {

                            JFrame frame = new JFrame("exeDetection");
                            final JProgressBar progressBar = new JProgressBar();
                            // The labels start empty so the window can be packed and shown at
                            // once; their text is filled in only after the progress loop ends.
                            final JLabel appExist= new JLabel("");
                            final JLabel jdkInfo= new JLabel("");
                            final JLabel adbEnv= new JLabel("");
                            final JLabel adbVersion= new JLabel("");
                            final JLabel scrcpyEnv= new JLabel("");
                            final JLabel scrcpyVersion= new JLabel("");
                            final JLabel securityCenter= new JLabel("");
                            progressBar.setIndeterminate(false); // 滚动条的循环
                            progressBar.setForeground(Color.GREEN); // 滚动条颜色
                            frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
                            frame.add(progressBar);
                            frame.add(appExist);
                            frame.add(jdkInfo);
                            frame.add(adbEnv);
                            frame.add(adbVersion);
                            frame.add(scrcpyEnv);
                            frame.add(scrcpyVersion);
                            frame.add(securityCenter);

                            frame.pack(); // 让各组件紧凑地放在一个区域内
                            frame.setVisible(true);
                            frame.toFront();
                            // This sets a fixed 600x600 size after pack, so the packed size is
                            // replaced before any text is filled in.
                            showMe(frame);
                            // 开启新线程处理
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    // 逐步推进进度条
                                    try {
                                        // 101 steps of 20 ms each, about 2 seconds before any
                                        // check runs; the bar ends at 100.
                                        for (int i = 0; i <= 100; i++)
                                        {
                                            Thread.sleep(20);
                                            // The bar is set on the event thread, as Swing requires.
                                            final int step = i;
                                            SwingUtilities.invokeLater(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    progressBar.setValue(step);
                                                }
                                            });
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // 开启独占线程，以免潜在的多线程问题
                                    SwingUtilities.invokeLater(new Runnable()
                                    {
                                        // The checks below start external processes and block the
                                        // event thread until they finish, so the window stops
                                        // responding while they run.
                                        public void run()
                                        {
                                            progressBar.setIndeterminate(false);

                                            // A new RegistryImpl starts with a score of 0, so the
                                            // score read further down counts only the group checks
                                            // made in this block.
                                            Registry registry=new RegistryImpl();
                                            jdkInfo.setText(registry.getJdkInfo());
                                            appExist.setText("SmartPerf检查:"+registry.checkProcessOnce("Perf.exe"));
                                            adbEnv.setText("adb位置："+ registry.findAdbEnv());
                                            adbVersion.setText("adb版本:"+ registry.showVersion("adb --version","Android Debug Bridge version"));
                                            scrcpyVersion.setText("scrcpy版本:"+ registry.showVersion("scrcpy --version","<https://github.com/Genymobile/scrcpy>"));
                                            scrcpyEnv.setText("scrcpy位置："+ registry.findScrcpyEnv());

                                            String htmlStr="<html>当前环境杀毒软件检查如下:";
                                            // Each call adds to the registry's score for every
                                            // tasklist line that matches one of that group's
                                            // process names. The names must match keys of
                                            // RegistryImpl's map exactly, because an unknown name
                                            // throws NullPointerException.
                                            htmlStr+="<br>"+registry.checkProcessGroup("金山毒霸");
                                            htmlStr+="<br>"+registry.checkProcessGroup("360杀毒");
                                            htmlStr+="<br>"+registry.checkProcessGroup("360卫士");
                                            htmlStr+="<br>"+registry.checkProcessGroup("腾讯电脑管家");
                                            htmlStr+="<br>"+registry.checkProcessGroup("火绒安全软件");

                                            htmlStr+="<br>"+registry.checkProcessGroup("AVG");
                                            htmlStr+="<br>"+registry.checkProcessGroup("Avast");

                                            htmlStr+="<br>"+registry.checkProcessGroup("趋势反病毒");
                                            htmlStr+="<br>"+registry.checkProcessGroup("ESET NOD32 Antivirus");
                                            htmlStr+="<br>"+registry.checkProcessGroup("ClemWin Free Antivirus");
                                            htmlStr+="<br>"+registry.checkProcessGroup("GData(德国)");
                                            htmlStr+="<br>"+registry.checkProcessGroup("赛门铁克");
                                            htmlStr+="<br>"+registry.checkProcessGroup("卡巴斯基");
                                            htmlStr+="<br>"+registry.checkProcessGroup("Windows Defender");

                                            // The score is a count of matching tasklist lines, not
                                            // of products: 0 gives 低, 1 gives 中, 2 to 5 give 高,
                                            // and above 5 gives the last level. For example, two
                                            // matching processes from one product already reach 高.
                                            Integer safeScore=registry.getScore();
                                            String safeLevel="低";
                                            if (safeScore==1){
                                                safeLevel="中";
                                            }
                                            else if (safeScore>=2 &&safeScore<=5){
                                                safeLevel="高";
                                            }
                                            else if (safeScore>5){
                                                safeLevel="极高，你不会觉得很卡吗";
                                            }
                                            htmlStr+="<br>杀毒软件安全等级:"+safeLevel;
                                            htmlStr+="<br>step1:对上面查出的杀毒软件设置是否拦截exe没有问题的话，请确保以下：";
                                            htmlStr+="<br>step2：安装过程中没有被打断导致安装不完整";
                                            htmlStr+="<br>step3：咨询所在公司IT域防火墙是否限制了exe</html>";
                                            // The text begins with <html>, so the JLabel renders
                                            // it as HTML and each <br> becomes a line break.
                                            securityCenter.setText(htmlStr);

                                        }
                                    });}}).start();
                        }});
        }

    public void showMe(JFrame jf)
        {
            jf.setLocation(200, 100);
            jf.setSize(600, 600);
            jf.setVisible(true);
            jf.setTitle("检测环境");
        // Closing the window ends the JVM, which also ends the background thread if it is still
        // running.
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
    public static void main( String[] args )
    {
        new Component();
    }
}
