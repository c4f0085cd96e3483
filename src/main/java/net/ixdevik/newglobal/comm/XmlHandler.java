package net.ixdevik.newglobal.comm;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler{

	private ArrayList<XmlList> list;
	private XmlList xmllist;
	private String content;
	private String position = "";

	/** 파싱된 Data 의 Get 함수를 구현한다. */
	public ArrayList<XmlList> getParsedData(){
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		// 처리를 시작하면 이함수가 실행된다.
		// 이함수에서는 xml 파싱 결과를 담을 list를 할당한다.
		list = new ArrayList<XmlList>();
	}

	@Override
	public void endDocument() throws SAXException {
		// 처리가 끝나고 이함수가 실행된다.
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Element의 시작 부분을 처리한다.
		// namespaceURI : element의 네임페이스
		// localName : 네임페이스를 제외한 이름
		// qName : 꺽은 괄호와 "/"를 제외한 Element의 이름
		// 여기서는 qName만을 가지고 사용한다.

		// Element의 시작에 해당하므로 content(Element의 내용)의 내용을 초기화 한다.
		content = "";

		// ITEM 태그가 시작되면 새 XmlList를 만든다.
		if(qName.equals("ITEM")){
			xmllist = new XmlList();
		}

		// item 태그가 시작되면 새 xmllist를 만들어 list에 담는다. (ITEM 안에 있어도 한 번만 담긴다)
		if(qName.equals("item")){
			xmllist = new XmlList();
			list.add(xmllist);
		}

		// 어떤 태그 안에 있는지 position에 기록한다.
		else if (qName.equals("where")){
			position = "where";
		} else if (qName.equals("table")){
			position = "table";
		} else if (qName.equals("data")){
			position = "data";
		} else if (qName.equals("del")){
			position = "del";
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// 앞에서 content 변수를 초기화 하였으므로 이함수는 반드시 startElement() 함수 다음에 온다.
		// Element의 내용에 해당하는 character배열 ch에서 start번째 length길이 만큼의 부분을
		// String변수(tmp_str)로 만들고 content의 String변수와 문자열을 합친다.

		// 빈 문자열은 버리고 아닌것만 concat한다.
		String tmp_str = new String(ch, start, length);
		if(!TextUtils.isEmpty(tmp_str)){
			content = content.concat(tmp_str);
		}
	}

	@Override
	public void endElement(String namespaceURI,String localName, String qName ) throws SAXException {
		// Element의 끝 부분을 처리한다.
		// Element의 내용은 content에 담겨지고 파라매터로 element의 정보를 알 수있다.

		// ITEM 이 끝난 경우 xmllist를 list에 담는다. (안의 item으로 이미 담겼으면 다시 담지 않는다)
		if(qName.equals("ITEM") && !list.contains(xmllist)){
			list.add(xmllist);
		}

		// position에 따라 content를 xmllist에 set한다.
		if(position.equals("where")){   // where
			xmllist.setWhere(content);
			position = "";
		}

		if(position.equals("table")){   // table
			xmllist.setTable(content);
			position = "";
		}

		if(position.equals("data")){   // data
			xmllist.setData(content);
			position = "";
		}
	
		if(position.equals("del")){   // del
			xmllist.setDel(content);
			position = "";
		}
	
	}
}
