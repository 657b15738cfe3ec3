/*
 * Base for named parsers that fetch a video list from a URL; results come back through
 * ParseListener as onSuccess with the models or onError with a message.
 */
package video.parser;

import android.content.Context;

import video.model.VideoModel;

import java.util.List;

public abstract class VideoParser {

    public String name = "";

    public VideoParser(String name) {
        this.name = name;
    }

    public abstract void fetchList(String url,ParseListener listener, Context context);

    public interface ParseListener {
        void onError(String error);
        void onSuccess(List<VideoModel> list);
    }
}
