/**
 * The level's map of blocked cells, Scene.unitSize pixels square, and A* over it with PathNode.
 */
public final class PathFinder {
    /**
     * Grid size in cells, rounded up so a partial cell at the right or bottom edge still counts;
     * e.g. width 100 and unitSize 16 give 7 columns.
     */
    private final int columns;
    private final int rows;
    /**
     * Row-major: cell (cx, cy) sits at cy * columns + cx.
     */
    private final boolean[] blocked;

    public PathFinder(int width, int height, short[] blockedCells) {
        this.columns = (width + Scene.unitSize - 1) / Scene.unitSize;
        this.rows = (height + Scene.unitSize - 1) / Scene.unitSize;
        this.blocked = new boolean[this.columns * this.rows];
        // blockedCells holds flat {cx, cy} cell pairs; a trailing odd value and pairs outside the
        // grid are skipped.
        for (int i = 0; blockedCells != null && i < blockedCells.length - 1; i += 2) {
            if (inside(blockedCells[i], blockedCells[i + 1])) {
                this.blocked[blockedCells[i + 1] * this.columns + blockedCells[i]] = true;
            }
        }
    }

    private boolean inside(int cx, int cy) {
        return cx >= 0 && cy >= 0 && cx < this.columns && cy < this.rows;
    }

    public final boolean isBlocked(int cx, int cy) {
        // Cells outside the grid count as blocked here.
        return !inside(cx, cy) || this.blocked[cy * this.columns + cx];
    }

    /** True when any box (flat groups of four, pixels) touches a blocked cell. */
    public final boolean hitTest(short[] boxes, int mode) {
        for (int i = 0; boxes != null && i < boxes.length - 3; i += 4) {
            // Negative starts clamp to cell 0 and cells past the grid are passed over by inside,
            // so off-map parts of a box never count as blocked. Example with unitSize 16: x 10 and
            // w 20 cover cells 0 to 1.
            int x0 = Math.max(0, boxes[i] / Scene.unitSize);
            int y0 = Math.max(0, boxes[i + 1] / Scene.unitSize);
            int x1 = (boxes[i] + boxes[i + 2] - 1) / Scene.unitSize;
            int y1 = (boxes[i + 1] + boxes[i + 3] - 1) / Scene.unitSize;
            for (int cy = y0; cy <= y1; ++cy) {
                for (int cx = x0; cx <= x1; ++cx) {
                    if (inside(cx, cy) && this.blocked[cy * this.columns + cx]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The cells from the start (left out) to the target, as flat {x, y} pairs in pixel centres;
     * null when there is no way or the start is the target.
     */
    public final short[] findPath(int fromX, int fromY, int toX, int toY) {
        // Pixels map to cells by integer division.
        int sx = fromX / Scene.unitSize, sy = fromY / Scene.unitSize;
        int tx = toX / Scene.unitSize, ty = toY / Scene.unitSize;
        if (!inside(sx, sy) || !inside(tx, ty) || (sx == tx && sy == ty)) {
            return null;
        }
        // One node per cell: a cell enters the open list only when it has no node yet, so at most
        // once.
        PathNode[] nodes = new PathNode[this.columns * this.rows];
        boolean[] closed = new boolean[nodes.length];
        PathNode[] open = new PathNode[0];
        PathNode start = new PathNode(this, sx, sy);
        start.link(null, tx, ty);
        nodes[sy * this.columns + sx] = start;
        open = add(open, start);
        // Neighbour order down, up, left, right, the same order as the 0 to 3 direction codes.
        int[] dx = { 0, 0, -1, 1 };
        int[] dy = { 1, -1, 0, 0 };
        while (open.length > 0) {
            int best = 0;
            // Linear scan for the lowest total cost; on a tie the earlier entry is kept.
            for (int i = 1; i < open.length; ++i) {
                if (PathNode.getTotalCost(open[i]) < PathNode.getTotalCost(open[best])) {
                    best = i;
                }
            }
            PathNode node = open[best];
            open = removeAt(open, best);
            int nx = PathNode.getX(node), ny = PathNode.getY(node);
            if (nx == tx && ny == ty) {
                return toPixels(node);
            }
            // A cell is closed once expanded, so it is never expanded again.
            closed[ny * this.columns + nx] = true;
            for (int d = 0; d < 4; ++d) {
                int cx = nx + dx[d], cy = ny + dy[d];
                // The target cell counts as open even when blocked, so a way can end beside it.
                if (!inside(cx, cy) || closed[cy * this.columns + cx] || (isBlocked(cx, cy) && !(cx == tx && cy == ty))) {
                    continue;
                }
                PathNode next = nodes[cy * this.columns + cx];
                // A node keeps the parent that reached it first; a later route to an already-seen
                // cell does not change it.
                if (next == null) {
                    next = new PathNode(this, cx, cy);
                    next.link(node, tx, ty);
                    nodes[cy * this.columns + cx] = next;
                    open = add(open, next);
                }
            }
        }
        return null;
    }

    /**
     * Walks parent links back from the end and puts each cell in front, so the result runs from
     * start to target; the start has no parent and is left out. Each cell becomes its pixel
     * centre, e.g. cell 3 with unitSize 16 gives 56.
     */
    private static short[] toPixels(PathNode end) {
        short[] path = null;
        for (PathNode n = end; PathNode.getParent(n) != null; n = PathNode.getParent(n)) {
            short[] grown = new short[path == null ? 2 : path.length + 2];
            if (path != null) {
                System.arraycopy(path, 0, grown, 2, path.length);
            }
            grown[0] = (short) (PathNode.getX(n) * Scene.unitSize + Scene.unitSize / 2);
            grown[1] = (short) (PathNode.getY(n) * Scene.unitSize + Scene.unitSize / 2);
            path = grown;
        }
        return path;
    }

    /**
     * The open list is rebuilt as a new array on each add and remove.
     */
    private static PathNode[] add(PathNode[] list, PathNode node) {
        PathNode[] grown = new PathNode[list.length + 1];
        System.arraycopy(list, 0, grown, 0, list.length);
        grown[list.length] = node;
        return grown;
    }

    /**
     * The entries after index shift down one, keeping their order.
     */
    private static PathNode[] removeAt(PathNode[] list, int index) {
        PathNode[] shrunk = new PathNode[list.length - 1];
        System.arraycopy(list, 0, shrunk, 0, index);
        System.arraycopy(list, index + 1, shrunk, index, list.length - index - 1);
        return shrunk;
    }
}
