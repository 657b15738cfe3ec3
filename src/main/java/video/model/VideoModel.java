/*
 * Plain data holder for one video's name, addresses, picture, resolution, header and subtitle,
 * with an optional URL list in continuouslyUrlList. toString prints every field.
 */
package video.model;

import java.util.ArrayList;

public class VideoModel {

    /**
     * Stays null until set, so readers must check it before iterating.
     */
    public ArrayList<String> continuouslyUrlList = null;
    public String extension;
    public String name;
    public String picUrl;
    public String rawUrl;
    public String realUrl;
    public String resolution;
    public String header;
    public String subtitle;

    @Override
    public String toString() {
        return "GLVideoModel{" +
                "continuouslyUrlList=" + continuouslyUrlList +
                ", extension='" + extension + '\'' +
                ", name='" + name + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", rawUrl='" + rawUrl + '\'' +
                ", realUrl='" + realUrl + '\'' +
                ", resolution='" + resolution + '\'' +
                ", header='" + header + '\'' +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }
}
