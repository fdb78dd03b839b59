/*
 * A SAX handler that fills a new instance of a given class from XML. For each property element,
 * the key attribute is matched case-insensitively against the class's declared field names, and
 * the value attribute is converted by that field's type and written by reflection. A data element
 * whose status is not "1" stops all later elements from being handled. At the end of the document,
 * the object is sent as a Message on the given handler with arg1 0 for success and 1 for failure,
 * or to the listener with a success flag. A recoverable parse error reports failure the same way.
 */
package com.syrerio.vgtv.fin.common.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>功能：xml解析处理</p>
 * <br>说明：处理关键字key与指定映射的字段名称，然后回调
 *      根据字段类型，提取value值
 */
@SuppressWarnings("unused")
public class XmlParseHandler extends DefaultHandler{
	private static final String TAG = "XmlParseHandler";
	
	/**
	 * 对应xml文档中的标签名称，指定分类的数据对象
	 */
	private static final String XML_DOCUMENT_DATA_TAG = "data";
	/**
	 * 指定分类的数据对象属性，status=1时可用
	 */
	private static final String XML_DOCUMENT_PROPERTY_TAG = "property";
	/**
	 * 指定分类的数据对象属性name值，status=1时可用
	 */
	private static final String XML_DOCUMENT_KEY_TAG = "key";
	/**
	 * 指定分类的数据对象属性值，status=1时可用
	 */
	private static final String XML_DOCUMENT_VALUE_TAG = "value";
	
	/**
	 * 标签状态，status=1时可用
	 */
	private static final String XML_DOCUMENT_STATUS_TAG = "status";
	/**
	 * Only this exact string keeps parsing enabled; a missing status attribute gives null and
	 * disables it.
	 */
	private static final String XML_DOCUMENT_STATUS_AVAILABLE_VALUE = "1";
	
	private Handler mHandler = null;
	private Class<?> mClass = null;
	private int mMessageId = -1;
	/**
	 * Set by startDocument. Once a data element turns it off, it stays off for the rest of the
	 * document, because startElement returns before it can reach a data tag again.
	 */
	private boolean mParserStarted = false;
	
	private Object mObject = null;
	private Field[] mFields = null;
	private Method[] mMethods = null;
	
	private OnXmlParseListener mOnXmlParseListener = null;
	
	/**
	 * 返回的obj为new Object()值
	 * @param cls
	 * @param handler
	 * @param messageId
	 */
	public XmlParseHandler(Class cls, Handler handler, int messageId) {
		mHandler = handler;
		mClass = cls;
		mMessageId = messageId;
		
		try {
			mObject = mClass.newInstance();
			mFields = mClass.getDeclaredFields();
			mMethods = mClass.getDeclaredMethods();
		} catch (Exception e) {
			Log.w(TAG, "XmlParseHandler, newInstance error: "+e);
		}
	}
	
	/**
	 * No handler is set here, so results reach only the listener.
	 */
	public XmlParseHandler(Class cls, OnXmlParseListener l) {
		mClass = cls;
		mOnXmlParseListener = l;
		
		try {
			mObject = mClass.newInstance();
			mFields = mClass.getDeclaredFields();
			mMethods = mClass.getDeclaredMethods();
		} catch (Exception e) {
			Log.w(TAG, "XmlParseHandler, newInstance error: "+e);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
        super.characters(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mParserStarted = true;
	}
	
	@Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if(!mParserStarted || mObject == null || mFields == null) return;
        
        if(XML_DOCUMENT_DATA_TAG.equals(localName)) {
        	final String statusValue = attributes.getValue(XML_DOCUMENT_STATUS_TAG);
        	if(XML_DOCUMENT_STATUS_AVAILABLE_VALUE.equals(statusValue)) {
        		mParserStarted = true;
        	} else {
        		mParserStarted = false;
        	}
        	
        } else if(XML_DOCUMENT_PROPERTY_TAG.equals(localName)) {
        	try {
        		for(Field f : mFields) {
            		// A missing key attribute matches no field. Only the first field whose name
            		// matches is set.
            		if(f.getName().equalsIgnoreCase(attributes.getValue(XML_DOCUMENT_KEY_TAG))) {
            			f.setAccessible(true);
            			
            			// The field type's simple name picks the conversion; for example key="Age"
            			// value="30" on an int field age gives "int", so the value is set as
            			// Integer 30.
            			f.set(mObject, getObject(f.getType().getSimpleName(), attributes.getValue(XML_DOCUMENT_VALUE_TAG)));
            			break;
            		}
            	}
			} catch (Exception e) {
				// A failed conversion or set is logged and the element is skipped, and parsing
				// continues with the next element.
				Log.w(TAG, "startElement attributes="+attributes.toString() + "set field value error: "+e);
			}
        }
    }
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
        super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		onXmlParseOver();
	}

	/**
	 * DefaultHandler.error does nothing, so a recoverable error sends arg1 1 with the partly
	 * filled object to the handler and passes the parser's message to the listener.
	 */
	@Override
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
		onXmlParseError();
		if(mOnXmlParseListener != null) {
			mOnXmlParseListener.onResult(false, e.getMessage());
		}
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
		onXmlParseError();
		if(mOnXmlParseListener != null) {
			mOnXmlParseListener.onResult(false, e.getMessage());
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mHandler = null;
		mClass = null;
		mObject = null;
		mFields = null;
	}
	
	/**
	 * Only int, float, double and long types and their wrappers are parsed; any other type gets
	 * the raw string. A number that cannot be parsed, or a null value, throws into startElement's
	 * catch.
	 */
	private Object getObject(String genericName, String value) {
		Object object = value;
		
		if(genericName.equalsIgnoreCase("Integer") || genericName.equalsIgnoreCase("int")) {
			object = Integer.parseInt(value);
		} else if(genericName.equalsIgnoreCase("Float") || genericName.equalsIgnoreCase("float")) {
			object = Float.parseFloat(value);
		} else if(genericName.equalsIgnoreCase("Double") || genericName.equalsIgnoreCase("double")) {
			object = Double.parseDouble(value);
		} else if(genericName.equalsIgnoreCase("Long") || genericName.equalsIgnoreCase("long")) {
			object = Long.parseLong(value);
		}
		
		return object;
	}
	
	/**
	 * 解析完成
	 */
	private void onXmlParseOver() {
		if(mHandler != null) {
			// arg1 is 0 when the instance and its fields were obtained, and 1 otherwise; arg2 is
			// always 0.
			final int errorCode = ((mObject != null) && (mFields != null)) ? 0 : 1;
			Message msg = mHandler.obtainMessage(mMessageId, errorCode, 0, mObject);
			mHandler.sendMessage(msg);
		}
		
		if(mOnXmlParseListener != null) {
			mOnXmlParseListener.onResult((mObject != null) && (mFields != null), mObject);
		}
	}
	
	/**
	 * Sends nothing when the class could not be instantiated.
	 */
	private void onXmlParseError() {
		if(mHandler != null && mObject != null) {
			Message msg = mHandler.obtainMessage(mMessageId, 1, 0, mObject);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The first argument is true on success. obj is the filled object after parsing, or the
	 * parser's message after an error.
	 */
	public interface OnXmlParseListener{
		void onResult(boolean errorCode, Object obj);
	}
}
