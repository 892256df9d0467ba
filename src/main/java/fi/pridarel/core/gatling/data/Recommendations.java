/*
 * Parses a JSON recommendations response into the media ids of the next and previous items in a
 * sequence plus a list of recommended ids. Absent ids hold the -1 sentinel, and any parse failure
 * yields the shared EMPTY instance.
 */
package fi.pridarel.core.gatling.data;

import fi.pridarel.core.base.utils.logging.DevLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommendations {

    public static int NON_EXISTING_MEDIA_ID = -1;
    /**
     * Shared fallback for failed parses: both sequence ids are -1 and the recommended list is
     * Collections.emptyList.
     */
    public static final Recommendations EMPTY = new Recommendations(NON_EXISTING_MEDIA_ID, NON_EXISTING_MEDIA_ID, Collections.<Integer>emptyList());
    
    /**
     * The refType string is the prefix used when logging which kind of recommendation was clicked;
     * previous_in_sequence and no_recommendation carry an empty one.
     */
    public enum RecommendationType {
        next_in_sequence("seq"), recommendation("rec"), previous_in_sequence(""), no_recommendation("");
        
        private final String refType;

        RecommendationType(String refType) {
            this.refType = refType;
        }
        
        public String getRefType() {
            return refType;
        }
    }
    
    public final int next_in_sequence;
    public final int previous_in_sequence;

    public final List<Integer> recommended;

    public Recommendations(int seq_next_nid, int seq_prev_id, List<Integer> rec_id) {
        this.next_in_sequence = seq_next_nid;
        this.previous_in_sequence = seq_prev_id;
        // Keeps the given list reference as it is.
        this.recommended = rec_id;
    }

    public static Recommendations parseResponse(String response) {

        try {
            // The sequence objects are optional: a missing object or a missing nid gives -1. The
            // recommended array is required, so its absence throws and returns EMPTY. For example,
            // {"next_in_sequence":{"nid":5},"recommended":[{"nid":7}]} yields next 5, previous -1
            // and recommended [7].
            JSONObject jsonResponse = new JSONObject(response);

            JSONObject next_seq = jsonResponse.optJSONObject("next_in_sequence");
            JSONObject prev_seq = jsonResponse.optJSONObject("previous_in_sequence");
            JSONArray recommended = jsonResponse.getJSONArray("recommended");

            return new Recommendations(
                    next_seq == null ? NON_EXISTING_MEDIA_ID : next_seq.optInt("nid", NON_EXISTING_MEDIA_ID),
                    prev_seq == null ? NON_EXISTING_MEDIA_ID : prev_seq.optInt("nid", NON_EXISTING_MEDIA_ID),
                    parseList(recommended));
            
        } catch (JSONException e) {
            DevLog.e("Recommendations", "Could not parse json", e); 
            return EMPTY;            
        }
    }
    
    /**
     * Keeps array order and duplicates; an element that is not an object or lacks nid throws
     * JSONException, which parseResponse turns into EMPTY.
     */
    public static List<Integer> parseList(JSONArray jsonArray) throws JSONException {
        List<Integer> nids = new ArrayList<>();
        
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject recommendationElement = jsonArray.getJSONObject(i);
            nids.add(recommendationElement.getInt("nid"));
        }
        
        return nids;
    }

    @Override
    public String toString() {
        return "Recommendations{next_in_sequence=" + next_in_sequence + 
               ", previous_in_sequence=" + previous_in_sequence + 
               ", recommended=" + recommended + '}';
    }
    
    
}
