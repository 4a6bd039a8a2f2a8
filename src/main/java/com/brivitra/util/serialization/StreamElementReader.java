/*
 * ElementReader over an XML stream. The document is parsed into a tree of elements when the reader
 * is created; the reader then walks that tree. At the end of an entered element getName gives that
 * element's own name, as a pull parser standing on its end tag does.
 */
package com.brivitra.util.serialization;

import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Parses the whole XML stream in the constructor into a tree of Node objects. It then answers
 * every ElementReader call from that tree without touching the parser again. A stack of Level
 * entries tracks the path. Each Level holds an entered node and the index of the child the reader
 * stands on, with the unnamed document node at the bottom. Parse errors surface as
 * ElementReaderException from the constructor.
 */
public class StreamElementReader implements ElementReader, Closeable {
    /**
     * One parsed element: its name, the text directly inside it but not inside its children, and
     * its child elements in document order.
     */
    private static final class Node {
        final String name;
        final StringBuilder text = new StringBuilder();
        final List<Node> children = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }
    }

    private static final class Level {
        final Node node;
        int index;

        Level(Node node) {
            this.node = node;
        }
    }

    private final InputStream in;
    private final Deque<Level> levels = new ArrayDeque<>();

    public StreamElementReader(InputStream in) {
        this.in = in;
        final Node document = new Node(null);
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            final Deque<Node> open = new ArrayDeque<>();
            open.push(document);
            // For <a>x<b/></a>, a is added under the document and "x" goes to a's text. b becomes
            // a's child, and b's end tag pops back to a.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    final Node node = new Node(parser.getName());
                    open.peek().children.add(node);
                    open.push(node);
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop();
                } else if (event == XmlPullParser.TEXT && open.size() > 1) {
                    open.peek().text.append(parser.getText());
                }
            }
        }
        catch (XmlPullParserException | IOException e) {
            throw new ElementReaderException(e);
        }
        levels.push(new Level(document));
    }

    private Node current() {
        final Level level = levels.peek();
        if (level.index >= level.node.children.size()) {
            throw new ElementReaderException("no element to read in " + level.node.name);
        }
        return level.node.children.get(level.index);
    }

    @Override
    public void beginElement() {
        levels.push(new Level(current()));
    }

    @Override
    public void endElement() {
        if (levels.size() < 2) {
            throw new ElementReaderException("no element to end");
        }
        levels.pop();
        // Moves the parent past the element just left, so the next call sees that element's
        // following sibling.
        levels.peek().index++;
    }

    @Override
    public boolean hasNext() {
        final Level level = levels.peek();
        return level.index < level.node.children.size();
    }

    @Override
    public String getName() {
        final Level level = levels.peek();
        // Past the last child, this gives the entered element's own name; at document level that
        // name is null.
        return hasNext() ? current().name : level.node.name;
    }

    @Override
    public boolean isEmpty() {
        final Node node = current();
        // True for <c/> and for an element holding only whitespace.
        return node.children.isEmpty() && node.text.toString().trim().length() == 0;
    }

    @Override
    public String readString() {
        final String text = current().text.toString();
        levels.peek().index++;
        return text;
    }

    @Override
    public byte[] readBytes() {
        // Trimmed first so that line breaks and indentation around the Base64 text are not passed
        // to the decoder.
        return Base64.decode(readString().trim(), Base64.DEFAULT);
    }

    @Override
    public void skip() {
        current();
        levels.peek().index++;
    }

    @Override
    public void skipContent() {
        final Level level = levels.peek();
        // Jumps past all remaining children, so hasNext turns false and endElement can follow.
        level.index = level.node.children.size();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
