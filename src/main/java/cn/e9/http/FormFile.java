package cn.e9.http;

//上传文件：multipart请求中的一个文件
public class FormFile {

	private String	fileName;
	private byte[]	data;
	private String	formName;
	private String	contentType;

	public FormFile(String fileName, byte[] data, String formName, String contentType) {

		this.fileName = fileName;
		this.data = data;
		this.formName = formName;
		this.contentType = contentType;
	}

	public String getFileName() {

		return fileName;
	}

	public byte[] getData() {

		return data;
	}

	public void setData(byte[] data) {

		this.data = data;
	}

	public String getFormName() {

		return formName;
	}

	public String getContentType() {

		return contentType;
	}
}
