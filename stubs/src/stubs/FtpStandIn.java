/*
 * STAND-IN for the organisation's FTP server: Apache FtpServer, set up with the one user that the
 * data file names, whose home holds the "files" folder the app uploads into.
 */
package stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

public class FtpStandIn {
    /** The user's home: uploads land under files/<org>/. */
    public static final File HOME = new File("target/ftp-home");
    private static FtpServer server;

    public static void start(int port) throws Exception {
        new File(HOME, "files").mkdirs();
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(DialServer.data.getString("ftpuser"));
        user.setPassword(DialServer.data.getString("ftppassword"));
        user.setHomeDirectory(HOME.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
