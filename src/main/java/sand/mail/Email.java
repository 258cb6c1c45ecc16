/*
 * Plain holder for one mail. MailServer reads its package-private fields directly and sends
 * content and url together as the text body.
 */
package sand.mail;

public class Email {

	String toAddress;

	String cc;

	String subject;

	String content;

	String url;

	/** 多个地址以逗号分开 */
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
