/*
 * Loads an avatar description from an SVG-like XML asset into a list of AvatarVariant objects,
 * each holding named AvatarLayer groups of hit-testable AvatarElement shapes plus embedded
 * bitmaps. load parses on the calling thread, while loadAsync runs the same parse on an AsyncTask
 * and reports back through AvatarLoadListener. Both share one loading flag, so only one parse runs
 * at a time per loader. After a successful load, getVariant and findVariant look variants up by
 * type and orientation.
 */
package app.avatar.model.parts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.brivitra.haiku.resources.flowsheets.AvatarOrientation;
import com.brivitra.haiku.resources.flowsheets.AvatarType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.svg.path.SvgPathParser;
import app.core.environment.AppEnvironment;

public class AvatarLoader {
    /**
     * Filled by loadAvatarXml and cleared at the start of each load. Read it only after a load
     * reports success, because a failed parse leaves behind whatever variants were added before
     * the error.
     */
    private ArrayList<AvatarVariant> variants = new ArrayList<AvatarVariant>();
    /**
     * Guards both load and loadAsync: it is set with compareAndSet on entry and reset on every
     * exit path.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private int height;
    private int width;
    /**
     * Divisor for path geometry and centers, and the inSampleSize for decoded bitmaps; at 1,
     * everything stays in viewBox units.
     */
    private int scale = 1;

    /**
     * Walks the root, then variant elements, then layer elements, then shapes. A missing required
     * attribute makes getNamedItem return null, and the resulting NullPointerException, like a
     * malformed number, reaches the caller's catch and fails the load.
     */
    private void loadAvatarXml(Context context, String fileName) throws IOException, ParserConfigurationException, SAXException {
        AssetManager assetManager = context.getAssets();

        SvgPathParser parser = new SvgPathParser();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(1f / scale, 1f / scale);

        InputStream stream = assetManager.open("avatars" + File.separator + fileName);

        Document doc;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(stream);
        } finally {
            stream.close();
        }
        Element docElement = doc.getDocumentElement();
        // viewBox is read as "minX minY width height", split on single spaces, and only width and
        // height are kept, truncated to int: "0 0 400.5 800" gives width 400 and height 800. Fewer
        // than four parts throws ArrayIndexOutOfBoundsException.
        String viewBox = docElement.getAttribute("viewBox");
        String [] parts = viewBox.split(" ");
        width = (int) Float.parseFloat(parts[2]);
        height = (int) Float.parseFloat(parts[3]);

        NodeList variantNodes = docElement.getChildNodes();

        for (int i = 0; i < variantNodes.getLength(); ++i) {
            Node variantNode = variantNodes.item(i);

            if (variantNode.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap variantAttributes = variantNode.getAttributes();
                NodeList layers = variantNode.getChildNodes();

                String name = variantAttributes.getNamedItem("epic:avatarName").getTextContent();
                String orientation = variantAttributes.getNamedItem("epic:avatarOrientation").getTextContent();
                int id = Integer.parseInt(variantAttributes.getNamedItem("epic:avatarID").getTextContent());

                AvatarVariant variant = new AvatarVariant(name, id, orientation);

                for (int j = 0; j < layers.getLength(); ++j) {
                    Node layerNode = (Node)layers.item(j);

                    if (layerNode.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap layerAttributes = layerNode.getAttributes();
                        NodeList elements = layerNode.getChildNodes();

                        // An image directly under a variant becomes the variant's own bitmap, and
                        // a second such image replaces the first.
                        if (layerNode.getNodeName().equals("image")) {
                            String uri = layerAttributes.getNamedItem("ns1:href").getTextContent();
                            // Skips the data-URI header up to the first comma. For
                            // "data:image/png;base64,AAAA" the comma is at index 21, so decoding
                            // covers 4 characters starting at index 22. With no comma, indexOf
                            // gives -1 and the whole string is decoded.
                            int startOfData = uri.indexOf(',') + 1;
                            byte[] data = Base64.decode(uri.getBytes(), startOfData, uri.length() - startOfData, 0);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A value of 1 decodes at full size, and larger values shrink each
                            // side roughly by that factor, in step with the path scaling.
                            options.inSampleSize = scale;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            variant.setBitmap(bitmap);
                        }
                        else {
                            // Every non-image child of a variant is treated as a layer and must
                            // carry epic:layerName.
                            String layerName = layerAttributes.getNamedItem("epic:layerName").getTextContent();

                            AvatarLayer layer = new AvatarLayer(layerName);

                            for (int k = 0; k < elements.getLength(); ++k) {
                                Node elementNode = elements.item(k);

                                if (elementNode.getNodeType() == Node.ELEMENT_NODE) {
                                    NamedNodeMap elementAttributes = elementNode.getAttributes();

                                    if (elementNode.getNodeName().equals("image")) {
                                        String uri = elementAttributes.getNamedItem("ns1:href").getTextContent();
                                        int startOfData = uri.indexOf(',') + 1;
                                        byte[] data = Base64.decode(uri.getBytes(), startOfData, uri.length() - startOfData, 0);
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = scale;
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                        layer.setBitmap(bitmap);
                                    }
                                    else {
                                        // Anything other than a path, such as a polygon, is read
                                        // from its points attribute and parsed by parsePath.
                                        boolean isPath = elementNode.getNodeName().equals("path");

                                        Node centerNode = elementAttributes.getNamedItem("epic:center");
                                        String dString = elementAttributes.getNamedItem(isPath ? "d" : "points").getTextContent();
                                        int velID = Integer.parseInt(elementAttributes.getNamedItem("epic:velID").getTextContent());
                                        int zIndex = Integer.parseInt(elementAttributes.getNamedItem("epic:zIndex").getTextContent());

                                        Path path = isPath ? parser.parse(dString) : parsePath(dString);

                                        // Scale the path down in place
                                        path.transform(scaleMatrix);

                                        // containsPoint tests this region, which is clipped to the
                                        // width-by-height rectangle, so parts of a shape outside
                                        // that rectangle never register a hit.
                                        Region region = new Region();
                                        Region clip = new Region(0, 0, width, height);
                                        region.setPath(path, clip);

                                        PointF center;
                                        // An explicit epic:center "x,y" wins. Otherwise the center
                                        // of the region's bounding box is used; for example,
                                        // bounds of 10..30 by 20..60 give (20, 40).
                                        if (centerNode != null) {
                                            center = parsePoint(centerNode.getTextContent());
                                        }
                                        else {
                                            Rect bounds = region.getBounds();
                                            center = new PointF(bounds.centerX(), bounds.centerY());
                                        }
                                        center.x /= scale;
                                        center.y /= scale;

                                        // epic:velID becomes the element's id, which keys it
                                        // within the layer, and epic:zIndex becomes its velId.
                                        layer.addElement(new AvatarElement(velID, zIndex, center, path, region));
                                    }
                                }
                            }
                            variant.addLayer(layer);
                        }
                    }
                }

                // Variants are appended in document order, and findVariant returns the first
                // match, so a later duplicate is never found.
                variants.add(variant);
            }
        }

    }

    /**
     * Builds a closed polygon from space-separated "x,y" pairs: "0,0 10,0 10,10" gives
     * moveTo(0,0), two lineTo calls, then close. Empty tokens from repeated spaces are skipped,
     * and an empty string yields an empty path.
     */
    private Path parsePath(String dString) {
        String [] parts = dString.split(" ");
        Path path = new Path();
        PointF firstPoint = null;

        for(String part : parts) {
            if (part.length() > 0) {
                PointF point = parsePoint(part);

                if (firstPoint == null) {
                    path.moveTo(point.x, point.y);
                    firstPoint = point;
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
        }
        path.close();

        return path;
    }

    private PointF parsePoint(final String point) {
        String [] coordinates = point.split(",");

        // Exactly one comma is required: "3.5,7" gives (3.5, 7), while "3.5" or "1,2,3" throws
        // InvalidParameterException and fails the load.
        if (coordinates.length != 2) throw new InvalidParameterException("Invalid point");

        return new PointF(Float.parseFloat(coordinates[0]), Float.parseFloat(coordinates[1]));
    }

    public interface AvatarLoadListener
    {
        void onAvatarLoaded(AvatarLoader loader);
        void onAvatarLoadFailed(AvatarLoader loader);
    }

    /**
     * Returns false without starting anything if a load is already running. Otherwise it returns
     * true as soon as the task is queued, before any parsing has happened.
     */
    public boolean loadAsync(final Context context, final String fileName, AvatarLoadListener listener) {
        if (!loading.compareAndSet(false, true)) return false;

        // The listener is held weakly so the pending task does not keep it alive; if it has been
        // collected, the result is dropped silently.
        final WeakReference<AvatarLoadListener> listenerRef = new WeakReference<AvatarLoadListener>(listener);
        new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                try {
                    variants.clear();
                    loadAvatarXml(context, fileName);
                } catch (Exception e) {
                    Log.e("Avatar", "Exception Occurred: " + e.getMessage(), e);
                    return false;
                } catch (OutOfMemoryError outMemErr) {
                    Log.e("Avatar", "Out of Memory: Unable to load Avatar");
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread. The flag is cleared before the callback, so a listener
                // may start another load from inside it.
                loading.set(false);
                if (listenerRef.get() == null) return;

                if (result)
                    listenerRef.get().onAvatarLoaded(AvatarLoader.this);
                else
                    listenerRef.get().onAvatarLoadFailed(AvatarLoader.this);
            }

            // A cancelled task never reaches onPostExecute, so the flag must be cleared here as
            // well, and cancellation is reported as a failure.
            @Override
            protected void onCancelled() {
                loading.set(false);
                if (listenerRef.get() == null) return;

                listenerRef.get().onAvatarLoadFailed(AvatarLoader.this);
            }
        }.execute();

        return true;
    }

    /**
     * Maps fractions of the viewBox to scaled coordinates: with width 400, height 800 and scale 1,
     * (0.5, 0.25) gives (200, 200).
     */
    public PointF scalePoint(float x, float y) {
        return new PointF((x * getWidth()) / getScale(), (y * getHeight()) / getScale());
    }

    public AvatarVariant getVariant(AvatarType type, AvatarOrientation orientation) {
        return findVariant(type, orientation.toString());
    }

    /**
     * Scans linearly, matching the variant id against type.getValue() and the orientation text
     * exactly. Returns null when nothing matches, including before any load.
     */
    public AvatarVariant findVariant(final AvatarType type, final String orientation) {
        for (AvatarVariant variant : variants) {
            if (variant.getId() == type.getValue() && variant.getOrientationName().equals(orientation))
                return variant;
        }
        return null;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getScale() {
        return scale;
    }

    /**
     * Parses on the calling thread and blocks until done, using the same single-load guard and
     * result as loadAsync but without a listener.
     */
    public boolean load(final Context context, final String fileName) {
        if (!loading.compareAndSet(false, true)) return false;

        try {
            variants.clear();
            loadAvatarXml(context, fileName);
        } catch (Exception e) {
            Log.e("Avatar", "Exception Occurred: " + e.getMessage(), e);
            loading.set(false);
            return false;
        } catch (OutOfMemoryError outMemErr) {
            Log.e("Avatar", "Out of Memory: Unable to load Avatar");
            if (AppEnvironment.getInstance().isInternalBuild())
                Toast.makeText(context, "Out of Memory: Unable to load Avatar (QAN 4021207) (This message is only shown in internal builds)", Toast.LENGTH_SHORT).show();
            loading.set(false);
            return false;
        }

        loading.set(false);
        return true;
    }
}
