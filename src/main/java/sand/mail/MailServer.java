/*
 * Sends an Email over SMTP, either on the caller's thread or on a new thread. Each message gets a
 * fresh mail session built from the mail.* config keys.
 */
package sand.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

import tool.dao.DBPool;

/** 经 SMTP 发信，服务器见 config.properties 的 mail.* */
public class MailServer {

	private static Logger logger = Logger.getLogger(MailServer.class);

	/**
	 * Starts one thread named mail for each message and returns at once, so the caller never
	 * learns whether sending failed.
	 */
	public static void sendMailAsyn(final Email email) {
		new Thread("mail") {
			public void run() {
				sendMail(email);
			}
		}.start();
	}

	/**
	 * Every exception, including a malformed address or an unreachable server, is caught and only
	 * logged, so callers cannot detect failure.
	 */
	static void sendMail(Email email) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", DBPool.getConfig("mail.host"));
			props.put("mail.smtp.port", DBPool.getConfig("mail.port"));
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(DBPool.getConfig("mail.from")));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email.toAddress));
			if (email.cc != null) {
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(email.cc));
			}
			message.setSubject(email.subject, "UTF-8");
			message.setText(email.content + "\r\n" + email.url, "UTF-8");
			Transport.send(message);
			logger.info("mail sent to " + email.toAddress + ": " + email.subject);
		} catch (Exception e) {
			logger.error("send mail failed: " + email.subject, e);
		}
	}
}
