/*
 * Fetches and parses a small XML update document with SAX, gathering the text of known elements
 * into a map and the text of url elements into one string. The public entry points create a fresh
 * UpdateInfoParser as the handler and read its results after parse returns, so the instance they
 * are called on keeps no state from them. startElement sets preTag, characters appends text under
 * it, and endElement clears it.
 */
package com.zenvatra.testInternet;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateInfoParser extends DefaultHandler {

	private HashMap<String, String> updateMap = new HashMap<String, String>();
	private String preTag = null;// 作用是记录解析时的上一个节点名称
	private String trueUrl = null;
	
	public HashMap<String, String> getUpdateInfo(InputStream input)
			throws Exception {
		// 操作步骤
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		UpdateInfoParser handler = new UpdateInfoParser();
		// Does not close input; the caller owns the stream.
		parser.parse(input, handler);// 这句话是最核心的
		return handler.getUpdateInfo();
	}

	public String getTrueURL(URL updateURL)
			throws Exception {
		InputStream input = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) updateURL
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			input = conn.getInputStream();
		} catch (IOException e) {
			// A failure to connect or to read the response yields null instead of an exception;
			// parse errors still propagate.
			return null;
		}
		// 操作步骤
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		UpdateInfoParser handler = new UpdateInfoParser();
		try {
			parser.parse(input, handler);// 这句话是最核心的
		} finally {
			// Closes the stream even when parsing throws.
			input.close();
		}
		return handler.getTrueURL();
	}	
	
	public HashMap<String, String> getUpdateInfo() {
		return updateMap;
	}

	public String getTrueURL() {
		return trueUrl;
	}	

	/**
	 * Every external entity resolves to empty text, so DTDs and entity references load nothing
	 * from the network or from disk.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// 不加载外部实体，防止XXE
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		// 开始解析XML文档
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 开始解析XML的单个节点
		this.preTag = qName;// 将当前节点给pre，那么下一步就要解析他内部的内容了		
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 解析XML的单个节点内容
		if (preTag != null) {
			String content = new String(ch, start, length);// 抓取内容
			// Text for one element may arrive in several calls, e.g. "1." then "2" giving "1.2";
			// repeated elements with the same name also concatenate, since the key persists.
			if (updateMap.containsKey(preTag))// 同一节点的内容可能分段送达
				content = updateMap.get(preTag) + content;
			if ("id".equals(preTag)) {// 抓取ID
				updateMap.put(preTag, content);
			} else if ("ver".equals(preTag)) {// 抓取版本
				updateMap.put(preTag, content);
			} else if ("delay".equals(preTag)) {// 抓取版本延迟buffer
				updateMap.put(preTag, content);
			} else if ("update".equals(preTag)) {// 抓取版本全文件下载路径
				updateMap.put(preTag, content);
			} else if ("msg".equals(preTag)) {// 抓取推送消息文字
				updateMap.put(preTag, content);
			} else if ("down".equals(preTag)) {// 抓取推送下载路径
				updateMap.put(preTag, content);
			} else if ("state".equals(preTag)) {// 抓取推送数据开关
				updateMap.put(preTag, content);
			} else if("url".equals(preTag)){// 抓取下载URL
				this.trueUrl = trueUrl == null ? content : trueUrl + content;
			}
		}
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// 这个是解析一个节点完毕时候的响应事件
		this.preTag = null;// 某个节点解析完毕就将pre制空
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		// 解析XML文档完毕
		super.endDocument();
	}
	

}
