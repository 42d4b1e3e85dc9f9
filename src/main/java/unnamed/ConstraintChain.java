/*
 * Tracks a run of LayoutRun objects that begins and ends at a widget, and computes how much space
 * that run needs along one axis. computeChainOffset first checks whether the start object applies
 * to the requested direction. It then checks whether the start's anchors point at the layout's own
 * outer anchors, which picks one of four size formulas. computeMinPosition and computeMaxPosition
 * walk anchor dependency graphs recursively, adding margins and widget sizes to find the farthest
 * offset reachable. Each instance takes a sequential id from a static counter shared by all
 * instances.
 */
package unnamed;

import java.util.ArrayList;

public class ConstraintChain {
    /**
     * Axis this chain was built for, copied from the constructor's direction argument.
     */
    public int index;
    public LayoutRun start = null;
    public LayoutRun end = null;
    public int spanCount = 0;
    public boolean isBarrier = false;
    public int id;
    public ArrayList widgets = new ArrayList();
    /**
     * Shared by all instances; each constructor reads it and then increments it, so ids run 0, 1,
     * 2 and so on in creation order.
     */
    public static int idCounter;

    public ConstraintChain(LayoutRun widget, int direction) {
        this.id = idCounter;
        ++idCounter;
        this.start = widget;
        this.end = widget;
        this.index = direction;
    }

    /**
     * Moves end to the new widget. The start stays the widget given to the constructor, and that
     * widget is not itself added to widgets.
     */
    public void addWidget(LayoutRun widget) {
        this.widgets.add(widget);
        this.end = widget;
    }

    public long computeChainOffset(LayoutContext state, int direction) {
        boolean hasStartDependency = false;
        // The start counts only if it is a BarrierWidget oriented along direction, a
        // HorizontalGuide when direction is 0, or a VerticalGuide for any other direction;
        // anything else gives 0.
        if (this.start instanceof BarrierWidget) {
            if (((BarrierWidget)this.start).orientation == direction) {
                hasStartDependency = true;
            } else {
                hasStartDependency = false;
            }
        } else if (direction == 0) {
            if (this.start instanceof HorizontalGuide) {
                hasStartDependency = true;
            }
        } else if (this.start instanceof VerticalGuide) {
            hasStartDependency = true;
        }
        if (!hasStartDependency) {
            return 0L;
        }
        // Uses the layout's horizontal run for direction 0 and its vertical run otherwise, and
        // takes that run's outer anchors.
        AnchorNode startAnchor = (direction == 0 ? state.horizontalRun : state.verticalRun).startAnchor;
        AnchorNode endAnchor = (direction == 0 ? state.horizontalRun : state.verticalRun).endAnchor;
        // These two flags record whether the start's own anchors target the outer anchors
        // directly, and together they select one of the four return cases below.
        final boolean hasRealStart = this.start.startAnchor.targets.contains(startAnchor);
        boolean hasRealEnd = this.start.endAnchor.targets.contains(endAnchor);
        final long startWidth = this.start.getSize();
        if (hasRealStart && hasRealEnd) {
            // Both ends attached: find the farthest reach forward from the start anchor and the
            // nearest reach backward from the end anchor, each seeded with 0.
            final long startPosition = this.computeMaxPosition(this.start.startAnchor, 0L);
            long endPosition = this.computeMinPosition(this.start.endAnchor, 0L);
            // Example: startPosition 100, width 40, end margin 8 gives chainSize 60, which is at
            // least -8, so 68; an endPosition of -50 with start margin 5 gives 50-40-5 = 5, which
            // reaches the margin, so 0.
            long chainSize = startPosition - startWidth;
            if (chainSize >= -this.start.endAnchor.margin) {
                chainSize += this.start.endAnchor.margin;
            }
            endPosition = -endPosition - startWidth - this.start.startAnchor.margin;
            if (endPosition >= this.start.startAnchor.margin) {
                endPosition -= this.start.startAnchor.margin;
            }
            final float bias = this.start.widget.getBias(direction);
            float chainOffset = 0.0f;
            // With bias 0.5 and the values above, chainOffset is 0/0.5 + 68/0.5 = 136, and the
            // result is 5 + 68 + 40 + 68 - 8 = 173. A bias of 0 or below leaves chainOffset at 0,
            // so only margins and width remain.
            if (bias > 0.0f) {
                chainOffset = (long)(endPosition / bias + chainSize / (1.0f - bias));
            }
            return this.start.startAnchor.margin + (long)(chainOffset * bias + 0.5f) + startWidth + (long)(chainOffset * (1.0f - bias) + 0.5f) - this.start.endAnchor.margin;
        }
        if (hasRealStart) {
            // Only the start is attached: take the larger of the farthest reach, seeded with the
            // start margin, and the margin plus the width.
            return Math.max(this.computeMaxPosition(this.start.startAnchor, this.start.startAnchor.margin), this.start.startAnchor.margin + startWidth);
        }
        if (hasRealEnd) {
            // Only the end is attached: the mirror case. The nearest reach is negated because
            // computeMinPosition moves toward negative offsets.
            return Math.max(-this.computeMinPosition(this.start.endAnchor, this.start.endAnchor.margin), -this.start.endAnchor.margin + startWidth);
        }
        // Neither end is attached: the start's own size, with the start margin added and the end
        // margin subtracted.
        return this.start.startAnchor.margin + this.start.getSize() - this.start.endAnchor.margin;
    }


    /**
     * Returns the smallest offset reachable from anchor, where startPosition is the offset built
     * up so far. The walk stops at a RootWidget. From an end anchor it also steps backward across
     * the widget by its size to the start anchor, and the result is bounded by startPosition minus
     * the size minus the start margin.
     */
    public final long computeMinPosition(AnchorNode anchor, long startPosition) {
        final LayoutRun widget = anchor.widget;
        if (widget instanceof RootWidget) {
            return startPosition;
        }
        long minPosition = startPosition;
        for (int i = 0, len = anchor.dependencies.size(); i < len; i++) {
            final AnchorItem b = (AnchorItem) anchor.dependencies.get(i);
            if (b instanceof AnchorNode) {
                final AnchorNode ca = (AnchorNode)b;
                // Links to the same widget are skipped here because the step between a widget's
                // own anchors is handled by the end-anchor branch below.
                if (ca.widget == widget) {
                    continue;
                }
                minPosition = Math.min(minPosition, this.computeMinPosition(ca, ca.margin + startPosition));
            }
        }
        if (anchor == widget.endAnchor) {
            final long w = widget.getSize();
            final long left = this.computeMinPosition(widget.startAnchor, startPosition - w);
            final long bound = startPosition - w - widget.startAnchor.margin;
            minPosition = Math.min(Math.min(minPosition, left), bound);
        }
        return minPosition;
    }

    /**
     * Mirror of computeMinPosition, using maxima and stepping forward from a start anchor by the
     * widget's size. Example: a start anchor at 0 on a 40-wide widget with end margin 8 and no
     * dependencies gives right 40 and bound 32, so the result is 40.
     */
    public final long computeMaxPosition(AnchorNode anchor, long startPosition) {
        final LayoutRun widget = anchor.widget;
        if (widget instanceof RootWidget) {
            return startPosition;
        }
        long maxPosition = startPosition;
        for (int i = 0, len = anchor.dependencies.size(); i < len; i++) {
            final AnchorItem b = (AnchorItem) anchor.dependencies.get(i);
            if (b instanceof AnchorNode) {
                final AnchorNode ca = (AnchorNode)b;
                if (ca.widget == widget) {
                    continue;
                }
                maxPosition = Math.max(maxPosition, this.computeMaxPosition(ca, ca.margin + startPosition));
            }
        }
        if (anchor == widget.startAnchor) {
            final long w = widget.getSize();
            final long right = this.computeMaxPosition(widget.endAnchor, startPosition + w);
            final long bound = startPosition + w - widget.endAnchor.margin;
            maxPosition = Math.max(Math.max(maxPosition, right), bound);
        }
        return maxPosition;
    }
}
