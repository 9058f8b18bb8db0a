/*
 * Builds Category2 objects from a JSON pull parser. parseList expects an array and calls
 * parseCategory once per element. parseCategory walks the keys of one object and passes each to
 * readField, which sets the matching field or returns false so the value is skipped. Nested topics
 * go to EpisodeParser with the same listener. The listener hears of each finished category, or of
 * null for a JSON null, and each method expects the parser to sit just before the token it reads
 * first.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class CategoryParser2 {
	
	public static List<Category2> parseList(JsonPullParser jc,OnJsonObjectAddListener listener) throws JsonFormatException, IOException {
		List<Category2> ret = new ArrayList<Category2>();
		State type = jc.getEventType();
		// A JSON null yields null rather than an empty list, after the listener is notified with
		// null.
		if (type == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}
		if (type != State.START_ARRAY) {
			if (type == State.START_HASH) throw new JsonFormatException("not started '['!, Do you want the json hash?");
			throw new JsonFormatException("not started '['!");
		}
		// lookAhead peeks without consuming, and each parseCategory call consumes one whole
		// element, so the loop ends at the closing bracket.
		while(jc.lookAhead() != State.END_ARRAY){
			ret.add(parseCategory(jc,listener));
		}
		// Consumes the END_ARRAY token so the parser is left just after the array.
		jc.getEventType();
		return ret;
	}
	
	// 既知のキーなら値を読み込んでtrueを返す
	public static boolean readField(JsonPullParser jc, OnJsonObjectAddListener listeners, String name, Category2 target) throws JsonFormatException, IOException {
	    
		// Each scalar branch first calls getEventType to step onto the value token and then reads
		// it; topics is handed to EpisodeParser without that step.
		if ("date".equals(name)) {
			jc.getEventType();
			target.setDate(jc.getValueString());
		}else if ("id".equals(name)) {
			jc.getEventType();
			target.setId(jc.getValueLong());
		}else if ("parent".equals(name)) {
			jc.getEventType();
			target.setParent(jc.getValueString());
		}else if ("term_id".equals(name)) {
			jc.getEventType();
			target.setTermId(jc.getValueString());
		}else if ("thumbnail".equals(name)) {
			jc.getEventType();
			target.setThumbnail(jc.getValueString());
		}else if ("title".equals(name)) {
			jc.getEventType();
			target.setTitle(jc.getValueString());
		}else if ("topics".equals(name)) {
			target.setTopics(EpisodeParser.parseEpisodes(jc,listeners));
		}else if ("type".equals(name)) {
			jc.getEventType();
			target.setType(jc.getValueString());
		} else{
			// Unknown key: nothing is read here, so the caller must discard the value.
			return false;
		}
		return true;
	}
	
	
	public static Category2 parseCategory(JsonPullParser jc, OnJsonObjectAddListener listener) throws JsonFormatException, IOException {
		Category2 ret = new Category2();
		State type = jc.getEventType();
		// A null element notifies the listener with null and returns null, which parseList adds to
		// its list as is; for example, [null, {...}] gives a list whose first entry is null.
		if (type == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}
		if (type != State.START_HASH) {
			if (type == State.START_ARRAY) throw new JsonFormatException("not started '{'! Do you want the json array?");
			throw new JsonFormatException("not started '{'!");
		}
		
		while(true){
			// Each pass reads either a key or the end of the object; the value after a key is
			// consumed by readField or by discardValue.
			State t = jc.getEventType();
			if(t == State.END_HASH){
				break;
			}
			if(t != State.KEY){
			    throw new JsonFormatException("expect KEY. we got unexpected value. "+t);		
			}
			
		    String propName = jc.getValueString();
		    if(readField(jc,listener, propName, ret) == false){
		    	// Skips the whole value of an unknown key, nested objects included, so the next
		    	// read lands on a key or on END_HASH.
		    	jc.discardValue();
		    }
		}
		// The listener is called only after every field, topics included, has been set.
		if (listener != null) {
			listener.onAdd(ret);
		}
		return ret;
	}

}
