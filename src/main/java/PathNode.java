/**
 * A grid search node holding a cell, its step count, a Manhattan estimate to the target and their
 * sum. Its parent link lets a path be traced back.
 */
final class PathNode
{
    private short x;
    private short y;
    private short steps;
    private short heuristic;
    private short totalCost;
    private PathNode parent;
    
    public PathNode(final PathFinder finder, final int x, final int y) {
        this.x = (short)x;
        this.y = (short)y;
    }
    
    public final void link(final PathNode parent, final int targetX, final int targetY) {
        this.parent = parent;
        // A node without a parent counts as one step.
        this.steps = (short)((parent != null) ? (parent.steps + 1) : 1);
        // Manhattan distance to the target
        this.heuristic = (short)(Math.abs(this.x - targetX) + Math.abs(this.y - targetY));
        // E.g. parent steps 2 and a node at (3,4) with target (0,0) give steps 3, heuristic 7 and
        // total 10.
        this.totalCost = (short)(this.steps + this.heuristic);
    }
    
    static short getX(final PathNode pathNode) {
        return pathNode.x;
    }
    
    static short getY(final PathNode pathNode) {
        return pathNode.y;
    }
    
    static PathNode getParent(final PathNode pathNode) {
        return pathNode.parent;
    }
    
    static short getTotalCost(final PathNode pathNode) {
        return pathNode.totalCost;
    }
}
