/*
 * STAND-IN for the organisation's FTP server: Apache FtpServer, set up with the one user that the
 * data file names, whose home holds the "files" folder the app uploads into. Like a server set to
 * require TLS, it takes a login only over AUTH TLS and a file only over a protected (PROT P) data
 * channel, with the same certificate as the dialling server's stand-in.
 */
package stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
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
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(new File(DialServer.KEYSTORE));
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(new String(DialServer.KEYSTORE_PASSWORD));
        listener.setSslConfiguration(ssl.createSslConfiguration());
        factory.addListener("default", listener.createListener());
        factory.getFtplets().put("requiretls", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, java.io.IOException {
                boolean clear = request.getCommand().equals("USER") ? !session.isSecure()
                        : request.getCommand().equals("STOR") && !session.getDataConnection().isSecure();
                if (clear) {
                    session.write(new DefaultFtpReply(FtpReply.REPLY_530_NOT_LOGGED_IN, "TLS required"));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        });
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
