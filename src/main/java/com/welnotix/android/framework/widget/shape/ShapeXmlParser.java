/*
 * Reads point coordinates from an XML stream and scales them for the current screen. A points
 * element sets an x offset and a scale that every later point element uses. Each point is shifted
 * in x, scaled in both axes and added to the returned list in document order.
 */
package com.welnotix.android.framework.widget.shape;

import com.welnotix.android.framework.utils.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <b>功能描述：</b><br> 锚点坐标信息
 * 
 */
public class ShapeXmlParser {
    
    /**
     * Static, so the offset and scale set by one points element carry over into later calls until
     * another points element replaces them.
     */
    private static float offsetX = 0;
    private static float scale = 1;
    /**
     * Screen width divided by 720, computed once when the class loads; a 1080-pixel-wide screen
     * gives 1.5.
     */
    private static final float screenScale = DisplayUtils.getScreenWidth() / 720f;
    
    public static List<Point> parsePoints(InputStream is, float outerScaleRatio) throws XmlPullParserException, IOException {
        float realScaleRatio = screenScale * outerScaleRatio;
        List<Point> points = new ArrayList<Point>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, "utf-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = null;
            String xString = null;
            String yString = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    nodeName = parser.getName();
                    if (nodeName.equals("points")) {
                        float xOffsetInForexParameter = Float.valueOf(parser.getAttributeValue(0));
                        float scaleInForexParameter = Float.valueOf(parser.getAttributeValue(1));
                        offsetX = xOffsetInForexParameter;
                        scale = scaleInForexParameter * realScaleRatio;
                    } else if (nodeName.equals("point")) {
                        xString = parser.getAttributeValue(0);
                        yString = parser.getAttributeValue(1);
                        // Attributes are read by position, not by name. Example: screen scale 1.5,
                        // outer ratio 2, points scale 0.5 and offset 4 give a scale of 1.5, so
                        // point (10, 20) becomes (21, 30); y gets no offset.
                        float x = (Float.valueOf(xString) + offsetX - 0) * scale;
                        float y = Float.valueOf(yString) * scale;
                        points.add(new Point(x, y));
                    }
                    break;
            }
            eventType = parser.next();
        }
        
        return points;
    }
}
