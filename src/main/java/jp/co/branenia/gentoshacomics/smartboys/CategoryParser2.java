package jp.co.branenia.gentoshacomics.smartboys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryParser2 {
	
	public static List<Category2> parseList(a.a.a.a.b jc,a.a.a.a.a.a_2 listener) throws a.a.a.a.a_2, IOException {
		List<Category2> ret = new ArrayList<Category2>();
		a.a.a.a.b.a_2 type = jc.b();
		if (type == a.a.a.a.b.a_2.VALUE_NULL) {
			if (listener != null) {
				listener.a(null);
			}
			return null;
		}
		if (type != a.a.a.a.b.a_2.START_ARRAY) {
			if (type == a.a.a.a.b.a_2.START_HASH) throw new a.a.a.a.a_2("not started '['!, Do you want the json hash?");
			throw new a.a.a.a.a_2("not started '['!");
		}
		while(jc.a() != a.a.a.a.b.a_2.END_ARRAY){
			ret.add(parseCategory(jc,listener));
		}
		jc.b();
		return ret;
	}
	
	// 既知のキーなら値を読み込んでtrueを返す
	public static boolean readField(a.a.a.a.b jc, a.a.a.a.a.a_2 listeners, String name, Category2 target) throws a.a.a.a.a_2, IOException {
	    
		if ("date".equals(name)) {
			jc.b();
			target.setDate(jc.g());
		}else if ("id".equals(name)) {
			jc.b();
			target.setId(jc.h());
		}else if ("parent".equals(name)) {
			jc.b();
			target.setParent(jc.g());
		}else if ("term_id".equals(name)) {
			jc.b();
			target.setTermId(jc.g());
		}else if ("thumbnail".equals(name)) {
			jc.b();
			target.setThumbnail(jc.g());
		}else if ("title".equals(name)) {
			jc.b();
			target.setTitle(jc.g());
		}else if ("topics".equals(name)) {
			target.setTopics(EpisodeParser.parseEpisodes(jc,listeners));
		}else if ("type".equals(name)) {
			jc.b();
			target.setType(jc.g());
		} else{
			return false;
		}
		return true;
	}
	
	
	public static Category2 parseCategory(a.a.a.a.b jc, a.a.a.a.a.a_2 listener) throws a.a.a.a.a_2, IOException {
		Category2 ret = new Category2();
		a.a.a.a.b.a_2 type = jc.b();
		if (type == a.a.a.a.b.a_2.VALUE_NULL) {
			if (listener != null) {
				listener.a(null);
			}
			return null;
		}
		if (type != a.a.a.a.b.a_2.START_HASH) {
			if (type == a.a.a.a.b.a_2.START_ARRAY) throw new a.a.a.a.a_2("not started '{'! Do you want the json array?");
			throw new a.a.a.a.a_2("not started '{'!");
		}
		
		while(true){
			a.a.a.a.b.a_2 t = jc.b();
			if(t == a.a.a.a.b.a_2.END_HASH){
				break;
			}
			if(t != a.a.a.a.b.a_2.KEY){
			    throw new a.a.a.a.a_2("expect KEY. we got unexpected value. "+t);		
			}
			
		    String propName = jc.g();
		    if(readField(jc,listener, propName, ret) == false){
		    	jc.d();
		    }
		}
		if (listener != null) {
			listener.a(ret);
		}
		return ret;
	}

}
