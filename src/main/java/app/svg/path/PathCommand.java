/*
 * Turns single SVG path commands into drawing calls on an Android Path, one object per command.
 * CommandType maps each command letter to a variant, and makeCommand builds an anonymous
 * PathCommand with the parameter count that letter needs. A caller must first give the object its
 * start point and parameters through setPointAndParams, then call apply, which draws onto the Path
 * and returns the end point to use as the next command's start. Curve variants keep absolute
 * control points so that a following smooth command can mirror them through its own start point
 * via getControlPoint and reflect.
 */
package app.svg.path;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.brivitra.util.ValueHolder;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class PathCommand {
    /**
     * Upper-case letters take absolute coordinates and lower-case ones take offsets from the start
     * point; Z and z both close the subpath and build the same kind of command.
     */
    public enum CommandType implements ValueHolder<Character> {
        MoveToAbs('M'),
        MoveToRel('m'),

        ClosePath('Z'),
        ClosePathAlt('z'),

        LineToAbs('L'),
        LineToRel('l'),

        HorizontalToAbs('H'),
        HorizontalToRel('h'),

        VerticalToAbs('V'),
        VerticalToRel('v'),

        CurveToAbs('C'),
        CurveToRel('c'),

        SmoothCurveToAbs('S'),
        SmoothCurveToRel('s'),

        QuadToAbs('Q'),
        QuadToRel('q'),

        SmoothQuadToAbs('T'),
        SmoothQuadToRel('t'),

        ArcToAbs('A'),
        ArcToRel('a')
        ;

        /**
         * The command letter; makeCommand switches on this value rather than on the constant, so
         * each letter here is matched by a case there.
         */
        private char _value;

        CommandType(char value) {
            _value = value;
        }

        @Override
        public Character getValue() {
            return _value;
        }

        /**
         * Each call returns a new object with its own point, params and control points. The
         * default branch is never reached for these constants, because every letter above has a
         * matching case.
         */
        public PathCommand makeCommand() {
            switch (_value) {
                case 'M':
                    // Absolute move: the two parameters are the new point, and the start point is
                    // not read.
                    return new PathCommand(this, 2) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {

                            float[] params = getParams();
                            // The start point is replaced below by this destination, so getPoint
                            // on a move command reports where it ends, unlike the other commands.
                            // The same params array is passed back, so the length check passes
                            // again.
                            PointF ret = new PointF(params[0], params[1]);
                            p.moveTo(ret.x, ret.y);
                            SUBPATH_STARTS.put(p, ret);

                            // Set current point to new point.
                            setPointAndParams(ret, params);

                            return ret;
                        }
                    };
                // Relative move: the two parameters are offsets added to the start point.
                case 'm':
                    return new PathCommand(this, 2) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {

                            float[] params = getParams();
                            p.rMoveTo(params[0], params[1]);

                            PointF ret;
                            // There is no start point for the first command; the offsets are
                            // then used as the coordinates, e.g. m 3 4 gives (3,4).
                            if (getPoint() == null) {
                                ret = new PointF(params[0], params[1]);
                            } else {
                                ret = new PointF(
                                        getPoint().x + params[0],
                                        getPoint().y + params[1]
                                );
                            }
                            SUBPATH_STARTS.put(p, ret);

                            // Set current point to new point.
                            setPointAndParams(ret, params);

                            return ret;
                        }
                    };
                case 'Z':
                case 'z':
                    // Takes no parameters and returns the start of the closed subpath, which
                    // becomes the start point of whatever command follows.
                    return new PathCommand(this, 0) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {
                            p.close();
                            PointF start = SUBPATH_STARTS.get(p);
                            return start == null ? null : new PointF(start.x, start.y);
                        }
                    };
                case 'L':
                    // Draws to the absolute point and returns it as the new current point.
                    return new PathCommand(this, 2) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {

                            float[] params = getParams();
                            p.lineTo(params[0], params[1]);
                            return new PointF(params[0], params[1]);
                        }
                    };
                case 'l':
                    return new PathCommand(this, 2) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {

                            float[] params = getParams();
                            p.rLineTo(params[0], params[1]);
                            // Offsets are added to the start point, e.g. start (10,20) with params
                            // (5,-3) draws to and returns (15,17); the start point must be
                            // non-null here.
                            return new PointF(
                                    getPoint().x + params[0],
                                    getPoint().y + params[1]
                            );
                        }
                    };
                case 'H':
                    return new PathCommand(this, 1) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {

                            float[] params = getParams();
                            // Only x changes; y is taken from the start point, e.g. start (4,9)
                            // with H 7 draws to and returns (7,9).
                            p.lineTo(params[0], getPoint().y);
                            return new PointF(params[0], getPoint().y);
                        }
                    };
                case 'h':
                    return new PathCommand(this, 1) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {

                            float[] params = getParams();
                            // Adds the offset to x only; the returned y is the start point's y, so
                            // a start point is needed.
                            p.rLineTo(params[0], 0);
                            return new PointF(
                                    getPoint().x + params[0], getPoint().y);
                        }
                    };
                case 'V':
                    return new PathCommand(this, 1) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {

                            float[] params = getParams();
                            // Mirror of H: x is kept from the start point and the single parameter
                            // becomes y.
                            p.lineTo(getPoint().x, params[0]);
                            return new PointF(getPoint().x, params[0]);
                        }
                    };
                case 'v':
                    return new PathCommand(this, 1) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {

                            float[] params = getParams();
                            // Adds the offset to y only, e.g. start (4,9) with v 2 gives (4,11).
                            p.rLineTo(0, params[0]);
                            return new PointF(
                                    getPoint().x, getPoint().y + params[0]);
                        }
                    };
                // Absolute cubic: params hold the first control (0,1), the second control (2,3)
                // and the end (4,5).
                case 'C':
                    return new PathCommand(this, 6) {
                        // Absolute control points, filled by setPointAndParams; index 1 is the one
                        // a following S or s mirrors.
                        PointF ctrl1;
                        PointF ctrl2;

                        // Indices 0 and 1 give the two control points; any other index falls back
                        // to the start point.
                        @Override
                        public PointF getControlPoint(int n) {
                            switch (n) {
                                case 0:
                                    return ctrl1;
                                case 1:
                                    return ctrl2;
                                default:
                                    return super.getControlPoint(n);
                            }
                        }

                        // The control points are derived as soon as the parameters are set, so
                        // they are available before apply runs.
                        @Override
                        public void setPointAndParams(PointF point, float[] params) {
                            super.setPointAndParams(point, params);
                            ctrl1 = new PointF(params[0], params[1]);
                            ctrl2 = new PointF(params[2], params[3]);
                        }

                        @Override
                        public PointF apply(Path p, PathCommand previous) {
                            float[] params = getParams();
                            PointF c1 = getControlPoint(0);
                            PointF c2 = getControlPoint(1);
                            PointF end = new PointF(
                                    params[4],
                                    params[5]
                            );

                            p.cubicTo(
                                    c1.x, c1.y,
                                    c2.x, c2.y,
                                    end.x, end.y
                            );

                            return end;
                        }

                    };
                // Relative cubic: every pair of parameters is an offset from the start point, not
                // from the previous control point.
                case 'c':
                    return new PathCommand(this, 6) {
                        private PointF ctrl1;
                        private PointF ctrl2;

                        @Override
                        public PointF getControlPoint(int n) {
                            switch (n) {
                                case 0:
                                    return ctrl1;
                                case 1:
                                    return ctrl2;
                                default:
                                    return super.getControlPoint(n);
                            }
                        }

                        // Converts the offsets to absolute positions, e.g. start (10,10) with
                        // params (1,2,3,4,5,6) gives controls (11,12) and (13,14), and apply puts
                        // the end at (15,16). Keeping absolute values lets a following smooth
                        // curve reflect them without knowing this command was relative.
                        @Override
                        public void setPointAndParams(PointF point, float[] params) {
                            super.setPointAndParams(point, params);
                            ctrl1 = new PointF(
                                    point.x + params[0],
                                    point.y + params[1]
                            );
                            ctrl2 = new PointF(
                                    point.x + params[2],
                                    point.y + params[3]
                            );
                        }

                        @Override
                        public PointF apply(Path p, PathCommand previous) {
                            float[] params = getParams();
                            PointF c1 = getControlPoint(0);
                            PointF c2 = getControlPoint(1);
                            PointF end = new PointF(
                                    getPoint().x + params[4],
                                    getPoint().y + params[5]
                            );

                            p.cubicTo(
                                    c1.x, c1.y,
                                    c2.x, c2.y,
                                    end.x, end.y
                            );

                            return end;
                        }
                    };
                // Smooth cubic: params hold the second control (0,1) and the end (2,3); the first
                // control is implied.
                case 'S':
                    return new PathCommand(this, 4) {
                        PointF ctrl1;
                        PointF ctrl2;

                        @Override
                        public PointF getControlPoint(int n) {
                            switch (n) {
                                case 0:
                                    return ctrl1;
                                case 1:
                                    return ctrl2;
                                default:
                                    return super.getControlPoint(n);
                            }
                        }

                        @Override
                        public void setPointAndParams(PointF point, float[] params) {
                            super.setPointAndParams(point, params);
                            // Placeholder only; apply always replaces ctrl1 before reading it.
                            ctrl1 = point;
                            ctrl2 = new PointF(params[0], params[1]);
                        }

                        @Override
                        public PointF apply(Path p, PathCommand previous) {
                            float[] params = getParams();

                            // After a cubic or smooth cubic, the first control mirrors that
                            // command's second control through the start point, e.g. previous
                            // control (13,14) and start (15,16) give (17,18). After any other
                            // command type, the first control coincides with the start point.
                            switch (previous.getType()) {
                                case CurveToAbs:
                                case CurveToRel:
                                case SmoothCurveToAbs:
                                case SmoothCurveToRel:
                                    ctrl1 = reflect(
                                            previous.getControlPoint(1),
                                            getPoint()
                                    );
                                    break;
                                default:
                                    ctrl1 = getPoint();
                                    break;
                            }

                            PointF c1 = getControlPoint(0);
                            PointF c2 = getControlPoint(1);
                            PointF end = new PointF(
                                    params[2],
                                    params[3]
                            );

                            p.cubicTo(
                                    c1.x, c1.y,
                                    c2.x, c2.y,
                                    end.x, end.y
                            );

                            return end;
                        }
                    };
                // Relative smooth cubic: the second control and the end are offsets from the start
                // point.
                case 's':
                    return new PathCommand(this, 4) {
                        PointF ctrl1;
                        PointF ctrl2;

                        @Override
                        public PointF getControlPoint(int n) {
                            switch (n) {
                                case 0:
                                    return ctrl1;
                                case 1:
                                    return ctrl2;
                                default:
                                    return super.getControlPoint(n);
                            }
                        }

                        @Override
                        public void setPointAndParams(PointF point, float[] params) {
                            super.setPointAndParams(point, params);
                            // ctrl2 is stored as an absolute point so that a further S or s can
                            // mirror it.
                            ctrl1 = point;
                            ctrl2 = new PointF(
                                    point.x + params[0],
                                    point.y + params[1]
                            );
                        }

                        @Override
                        public PointF apply(Path p, PathCommand previous) {
                            float[] params = getParams();

                            // Same reflection rule as S; the mirrored point is already absolute
                            // because every stored control is.
                            switch (previous.getType()) {
                                case CurveToAbs:
                                case CurveToRel:
                                case SmoothCurveToAbs:
                                case SmoothCurveToRel:
                                    ctrl1 = reflect(
                                            previous.getControlPoint(1),
                                            getPoint()
                                    );
                                    break;
                                default:
                                    ctrl1 = getPoint();
                                    break;
                            }

                            PointF c1 = getControlPoint(0);
                            PointF c2 = getControlPoint(1);
                            PointF end = new PointF(
                                    getPoint().x + params[2],
                                    getPoint().y + params[3]
                            );

                            p.cubicTo(
                                    c1.x, c1.y,
                                    c2.x, c2.y,
                                    end.x, end.y
                            );

                            return end;
                        }
                    };
                // Absolute quadratic: params hold the control (0,1) and the end (2,3).
                case 'Q':
                    return new PathCommand(this, 4) {
                        // Index 0 is the control that a following T or t mirrors.
                        private PointF ctrl;

                        @Override
                        public PointF getControlPoint(int n) {
                            switch (n) {
                                case 0:
                                    return ctrl;
                                default:
                                    return super.getControlPoint(n);
                            }
                        }

                        @Override
                        public void setPointAndParams(PointF point, float[] params) {
                            super.setPointAndParams(point, params);
                            ctrl = new PointF(params[0], params[1]);
                        }

                        @Override
                        public PointF apply(Path p, PathCommand previous) {
                            float[] params = getParams();
                            PointF c = getControlPoint(0);
                            PointF end = new PointF(
                                    params[2],
                                    params[3]
                            );

                            p.quadTo(
                                    c.x, c.y,
                                    end.x, end.y
                            );

                            return end;
                        }
                    };
                // Relative quadratic: the control and the end are both offsets from the start
                // point; the control is made absolute when the parameters are set.
                case 'q':
                    return new PathCommand(this, 4) {
                        private PointF ctrl;

                        @Override
                        public PointF getControlPoint(int n) {
                            switch (n) {
                                case 0:
                                    return ctrl;
                                default:
                                    return super.getControlPoint(n);
                            }
                        }

                        @Override
                        public void setPointAndParams(PointF point, float[] params) {
                            super.setPointAndParams(point, params);
                            ctrl = new PointF(point.x + params[0], point.y + params[1]);
                        }

                        @Override
                        public PointF apply(Path p, PathCommand previous) {
                            float[] params = getParams();
                            PointF c = getControlPoint(0);
                            PointF end = new PointF(
                                    getPoint().x + params[2],
                                    getPoint().y + params[3]
                            );

                            p.quadTo(
                                    c.x, c.y,
                                    end.x, end.y
                            );

                            return end;
                        }
                    };
                // Smooth quadratic: the two params are the end point, and the control is implied.
                case 'T':
                    return new PathCommand(this, 2) {
                        PointF ctrl;

                        @Override
                        public PointF getControlPoint(int n) {
                            switch (n) {
                                case 0:
                                    return ctrl;
                                default:
                                    return super.getControlPoint(n);
                            }
                        }

                        @Override
                        public void setPointAndParams(PointF point, float[] params) {
                            super.setPointAndParams(point, params);
                            // Placeholder; apply overwrites ctrl before use. Because the computed
                            // control stays in this field, each command in a run of T commands
                            // mirrors the one before it.
                            ctrl = point;
                        }

                        @Override
                        public PointF apply(Path p, PathCommand previous) {
                            float[] params = getParams();

                            // Reflection happens only after a quadratic or smooth quadratic
                            // command. After anything else the control equals the start point, so
                            // the segment is drawn as a straight line to the end.
                            switch (previous.getType()) {
                                case QuadToAbs:
                                case QuadToRel:
                                case SmoothQuadToAbs:
                                case SmoothQuadToRel:
                                    ctrl = reflect(
                                            previous.getControlPoint(0),
                                            getPoint()
                                    );
                                    break;
                                default:
                                    ctrl = getPoint();
                                    break;
                            }

                            PointF c = getControlPoint(0);
                            PointF end = new PointF(
                                    params[0],
                                    params[1]
                            );

                            p.quadTo(
                                    c.x, c.y,
                                    end.x, end.y
                            );

                            return end;
                        }
                    };
                // Relative smooth quadratic: the end is an offset from the start point, and the
                // reflection step is the same as for T.
                case 't':
                    return new PathCommand(this, 2) {
                        PointF ctrl;

                        @Override
                        public PointF getControlPoint(int n) {
                            switch (n) {
                                case 0:
                                    return ctrl;
                                default:
                                    return super.getControlPoint(n);
                            }
                        }

                        @Override
                        public void setPointAndParams(PointF point, float[] params) {
                            super.setPointAndParams(point, params);
                            ctrl = point;
                        }

                        @Override
                        public PointF apply(Path p, PathCommand previous) {
                            float[] params = getParams();

                            switch (previous.getType()) {
                                case QuadToAbs:
                                case QuadToRel:
                                case SmoothQuadToAbs:
                                case SmoothQuadToRel:
                                    ctrl = reflect(
                                            previous.getControlPoint(0),
                                            getPoint()
                                    );
                                    break;
                                default:
                                    ctrl = getPoint();
                                    break;
                            }

                            PointF c = getControlPoint(0);
                            PointF end = new PointF(
                                    getPoint().x + params[0],
                                    getPoint().y + params[1]
                            );

                            p.quadTo(
                                    c.x, c.y,
                                    end.x, end.y
                            );

                            return end;
                        }
                    };
                // Seven parameters must still be supplied, but only indices 5 and 6 are read, as
                // the end point; the radii, rotation and flags are ignored.
                case 'A':
                    return new PathCommand(this, 7) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {
                            // Arcs are approximated by a straight line to the end point.
                            Log.d("SVGPathCommand", "Arc-To commands not fully supported!");
                            float[] params = getParams();
                            p.lineTo(
                                    params[5],
                                    params[6]
                            );

                            return new PointF(
                                    params[5],
                                    params[6]
                            );
                        }
                    };
                // Relative version: indices 5 and 6 are offsets added to the start point.
                case 'a':
                    return new PathCommand(this, 7) {
                        @Override
                        public PointF apply(
                                Path p, PathCommand previous) {
                            // Arcs are approximated by a straight line to the end point.
                            Log.d("SVGPathCommand", "Arc-To commands not fully supported!");
                            float[] params = getParams();
                            p.rLineTo(
                                    params[5],
                                    params[6]
                            );

                            return new PointF(
                                    getPoint().x + params[5],
                                    getPoint().y + params[6]
                            );
                        }
                    };
                default:
                    return null;
            }
        }
    }

    /**
     * Start point of this command as given by the caller; the parser passes null for the first
     * command of a path.
     */
    private PointF point;
    /**
     * Stored as given, not copied, so later changes to the caller's array show through here.
     */
    private float[] params;
    /**
     * Fixed for each letter by makeCommand; setPointAndParams rejects arrays of any other length.
     */
    private int paramCount;
    private CommandType type;
    /**
     * Start point of the current subpath of each Path, recorded by move commands.
     */
    private static final Map<Path, PointF> SUBPATH_STARTS =
            Collections.synchronizedMap(new WeakHashMap<Path, PointF>());


    /**
     * point and params stay null until setPointAndParams is called, so apply must not run before
     * it.
     */
    public PathCommand(CommandType type, int paramCount) {
        this.type = type;
        this.paramCount = paramCount;
    }

    public CommandType getType() {
        return type;
    }

    /**
     * Commands without control points report their start point. Curve commands override this for
     * their own indices and fall back here for any other index.
     */
    public PointF getControlPoint(int n) {
        return getPoint();
    }

    public float[] getParams() {
        return params;
    }

    public int getParamCount() {
        return paramCount;
    }

    public PointF getPoint() {
        return point;
    }

    /**
     * Throws InvalidParameterException when the length does not match, e.g. 3 values for an L
     * command, and leaves earlier state unchanged in that case. Curve subclasses override this and
     * derive their control points after this check has passed.
     */
    public void setPointAndParams(PointF point, float[] params) {
        if (params.length != getParamCount())
            throw new InvalidParameterException(
                    "Number of parameters provided ("
                            + params.length
                            + ") not equal to the number required ("
                            + getParamCount()
                            + ")"
            );
        this.point = point;
        this.params = params;
    }

    /**
     * Draws onto p and returns the new current point; a close command returns the subpath start,
     * or null if no move came before it. previous is the
     * command applied just before this one, or null for the first; smooth curves read its type and
     * control points.
     */
    public abstract PointF apply(Path p, PathCommand previous);

    // Mirrors ctrl through point2.
    private static PointF reflect(PointF ctrl, PointF point2) {
        // Computes point2 + (point2 - ctrl), e.g. ctrl (1,1) through (4,2) gives (7,3).
        return new PointF(
                point2.x + (point2.x - ctrl.x),
                point2.y + (point2.y - ctrl.y));
    }
}
