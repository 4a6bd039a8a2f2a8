/*
 * Splits an SVG path string into tokens and feeds them through PathCommand objects in turn,
 * building one Android Path and carrying each end point and previous command forward.
 */
package app.svg.path;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import app.svg.path.PathCommand.CommandType;

import com.brivitra.util.EnumUtils;

public class SvgPathParser {
    private final String delimiterPattern;

    public SvgPathParser(){
        this("[ ,]+");
    }

    public SvgPathParser(String delimiterPattern) {
        this.delimiterPattern = delimiterPattern;
    }

    public Path parse(String path) {
        String[] tokens = path.split(delimiterPattern);

        Path finalPath = new Path();
        PathCommand lastCommand = null;
        PathCommand command = null;

        PointF lastPoint = null;

        // The index advances by hand: a command letter uses one token and its parameters use
        // paramCount more.
        for (int i = 0; i < tokens.length; ) {
            command = null;

            String token = tokens[i];

            if (token.length() == 1) {
                CommandType commandType = EnumUtils.findByValue(CommandType.class, token.charAt(0));
                if (commandType != null) {
                    command = commandType.makeCommand();
                    i++;
                } else if (lastCommand != null && lastCommand.getParamCount() > 0) {
                    // A token that is not a command repeats the last command type and is not
                    // consumed, so L 10 20 30 40 draws two lines.
                    command = lastCommand.getType().makeCommand();
                }
            } else {
                if (lastCommand != null && lastCommand.getParamCount() > 0)
                    command = lastCommand.getType().makeCommand();
            }

            if (command != null) {
                int paramCount = command.getParamCount();
                float[] params = new float[paramCount];

                // This throws when too few tokens remain or a token is not a number.
                for (int p = 0; p < paramCount; p++)
                    params[p] = Float.parseFloat(tokens[i + p]);

                command.setPointAndParams(lastPoint, params);

                // Move point to last point.
                lastPoint = command.apply(finalPath, lastCommand);

                i += paramCount;
            } else {
                Log.w("SVGPathParser", "No command specified, skipping token " + tokens[i]);
                i++;
            }

            lastCommand = command;
        }

        return finalPath;
    }
}
