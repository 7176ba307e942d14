package unnamed;

public final class TrigTable {
    private static final int[] startMasks;
    private static final int[] endMasks;

    private static final int[] sineTable = {
        0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252,
        11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336,
        22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772,
        32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243,
        42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461,
        50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175,
        56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183,
        61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332,
        64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526,
        65536
    };

    private static final int[] hypotTable;

    private int [] yPoints;

    private RenderResult pendingRun;

    private int [] joinXs;

    private RenderResult runCursor;

    private RenderResult [] runPool;
    private int runPoolSize;

    private Polyline outlinePath;

    private Polyline dashSegment;

    private Polyline basePath;

    private Polyline offsetPath;

    private Polyline strokeOutline;
    private Widget scanBounds;

    private Polyline mergedPaths;

    private Polyline sourcePaths;

    private Widget currentPaint;

    private RenderResult sink;

    private Widget pointA;

    private TrigTable scratch;

    private Widget pointB;

    private Polyline [] rowHeads;

    private Widget pointC;

    private Widget pointD;

    private Widget pointE;

    private int [] xPoints;

    public int activeEdgeCapacity;

    public int edgePoolSize;

    public Widget fillPaint;

    public Widget transform;

    public int edgeCount;

    public Widget clipRegion;

    public Widget bounds;

    public Widget strokePaint;

    public int lineWidth;

    public int lineCap;

    public int lineJoin;

    public int[] dashArray;

    public int miterLimit;

    public int[] joinYs;

    public int dashOffset;

    public Polyline edgeList;

    public Polyline deferredEdges;

    public Polyline subpaths;

    public Widget nodeBounds;

    public boolean supersample;

    public Widget clearPaint;

    public Widget clipBounds;

    public Widget supersampleScale;

    public Widget transformCopy;

    public int rowCount;

    public int currentRow;

    public Polyline [] edgePool;

    private final RenderResult splitRun(RenderResult run, int x) {
    RenderResult newRun = allocRun();
    newRun.width = x;
    newRun.height = run.height;
    newRun.area = run.area;
    newRun.next = run.next;
    run.height = x;
    return run.next = newRun;
}

static public int fixedMul(int a, int b) {
    return (int)((((long)a * (long)b) + 32768L) >> 16);
}

public final void setSink(RenderResult target) {
    sink = target;
    rowHeads = new Polyline[(target.height * 4) + 1];
}

public final void clearRegion(Widget region) {
    if ((!region.isEmpty()) && (sink != null)) {
        sink.fillRegion(clearPaint.selectedIndex, region);
    }
}

static public int max(int a, int b) {
    return a >= b ? a : b;
}

private static boolean isUsable(Polyline path) {
    if ((path == null) || (path.pointCount < 2) || (path.isClosed() && path.pointCount < 3)) {
        return false;
    }
    return true;
}

static public int toIntRounded(int x) {
    return x < 0 ? (x - 0x8000) / 0x10000 : (x + 0x8000) / 0x10000;
}

static public int abs(int x) {
    return x >= 0 ? x : -x;
}

public TrigTable(boolean ignore) {
}

static public int fixedSin(int angle) {
    boolean negate = false;
    
    if (angle < 0) {
        angle = -angle;
        negate = true;
    }
    
    if (angle > 92160) {
        while (angle > 92160) {
            angle -= 92160;
        }
    }
    
    if (angle > 46080) {
        angle = 92160 - angle;
        negate = !negate;
    }
    
    if (angle > 23040) {
        angle = 46080 - angle;
    }
    
    int result = sineTable[angle >> 8];
    
    return negate ? -result : result;
}

static public int fixedDiv(int numerator, int denominator) {
    boolean negate = false;
    
    if (numerator < 0) {
        numerator = -numerator;
        negate = true;
    }
    
    if (denominator < 0) {
        denominator = -denominator;
        negate = !negate;
    }
    
    int result;
    if (denominator != 0) {
        result = (int)(((long)numerator << 16) / denominator);
    } else {
        result = 0x7FFFFFFF;
    }
    
    return negate ? -result : result;
}

static public int fixedHypot(int x, int y) {
    int larger = abs(x);
    int absY = abs(y);
    
    int min;
    if (larger <= absY) {
        min = larger;
        larger = absY;
    } else {
        min = absY;
    }
    if (larger == 0) {
        return 0;
    }
    
    int ratio = fixedDiv(min, larger);
    int fraction = (ratio & 0x3FF) << 6;
    int index = ratio >> 10;
    
    int result = fixedMul(larger,
            ((fixedMul((0x10000 - fraction), hypotTable[index]))
                        + (fixedMul(fraction, hypotTable[index + 1]))) >> 14);
    
    return result;
}

static public void setSpanFromWidth(Widget span, int requestedWidth, Widget transform) {
    span.width = 0;
    span.selectedIndex = 0;

    int halfWidth = requestedWidth << 7;
    if (halfWidth == 0) {
        return;
    } else {
        span.width = transform.transformedLength(halfWidth);
        span.selectedIndex = span.width;
    }
}

static public int min(int a, int b) {
    return a <= b ? a : b;
}

static public int fixedCos(int angle) {
    return fixedSin(23040 - angle);
}

private final void resetActiveEdges() {
    if (activeEdgeCapacity - 512 > 256) {
        System.out.println("resetActiveEdges() " + activeEdgeCapacity);
        activeEdgeCapacity = 512;
        edgePool = new Polyline[activeEdgeCapacity];
    }
}

public void clearEdges() {
    if (edgePoolSize - 512 > 128) {
        edgePoolSize = 512;
        Polyline[] newEdgePool = new Polyline[edgePoolSize];
        System.arraycopy(edgePool, 0, newEdgePool, 0, edgePoolSize);
        edgePool = newEdgePool;
    }
    edgeCount = 0;
}

public TrigTable() {
        scratch = new TrigTable(false);
        
        scratch.outlinePath = new Polyline(128, false);
        scratch.dashSegment = new Polyline(16, false);
        scratch.subpaths = new Polyline(false);
        scratch.strokeOutline = new Polyline(false);
        scratch.mergedPaths = new Polyline(false);
        scratch.sourcePaths = null;
        
        scratch.bounds = new Widget();
        scratch.pointA = new Widget(0, 0);
        scratch.pointB = new Widget(0, 0);
        scratch.pointC = new Widget(0, 0);
        scratch.pointD = new Widget(0, 0);
        scratch.pointE = new Widget(0, 0);
        
        scratch.xPoints = new int[5];
        scratch.yPoints = new int[5];
        scratch.joinXs = new int[2];
        scratch.joinYs = new int[2];
        
        scratch.edgePoolSize = 512;
        scratch.edgePool = new Polyline[scratch.edgePoolSize];
        for (int i = 0; i < scratch.edgePoolSize; i++) {
            scratch.edgePool[i] = new Polyline();
        }
        scratch.edgeCount = 0;
        
        activeEdgeCapacity = 512;
        edgePool = new Polyline[activeEdgeCapacity];
        
        clipBounds = new Widget(false,false, false, false, false);
        scanBounds = new Widget(false,false, false, false, false);
        
        supersampleScale = new Widget(false,false, false);
        supersampleScale.scaleX = 0x40000;
        supersampleScale.selectedIndex = 0x40000;

        
        clearPaint = new Widget(0xFFFFFFFF);
        
        runPoolSize = 512;
        this.runPool = new RenderResult[runPoolSize];
        for (int i = 0; i < runPoolSize; i++) {
            runPool[i] = new RenderResult(false, false);
        }
        this.edgePoolSize = 0;
    }

private final RenderResult allocRun() {
    if (edgePoolSize == runPoolSize) {
        runPoolSize += 128;
        RenderResult [] newRunPool = new RenderResult[runPoolSize];
        System.arraycopy(runPool, 0, newRunPool, 0, edgePoolSize);
        runPool = newRunPool;
        for (int i = edgePoolSize; i < runPoolSize; i++) {
        runPool[i] = new RenderResult(false, false);
        }
    }
    
    RenderResult run = runPool[edgePoolSize++];
    run.area = 0;
    run.next = null;
    return run;
}

private void addEdge(int x0, int y0, int x1, int y1, boolean isDeferred) {
    if (y0 != y1) {
        if (edgeCount == edgePoolSize) {
            edgePoolSize += 128;
            Polyline [] newEdgePool = new Polyline[edgePoolSize];
            System.arraycopy(edgePool, 0, newEdgePool, 0, edgeCount);
            for (int i = edgeCount; i < edgePoolSize; i++) {
                newEdgePool[i] = new Polyline();
            }
            edgePool = newEdgePool;
        }
        
        Polyline edge = edgePool[edgeCount++];
        edge.direction = 1;
        if (y0 <= y1) {
            edge.subpathCount = x0;
            edge.y0 = y0;
            edge.x1 = x1;
            edge.pointCount = y1;
            edge.direction = 1;
        } else {
            edge.subpathCount = x1;
            edge.y0 = y1;
            edge.x1 = x0;
            edge.pointCount = y0;
            edge.direction = -1;
        }
        
        if (isDeferred) {
            edge.nextInList = deferredEdges;
            deferredEdges = edge;
        } else {
            edge.nextInList = edgeList;
            edgeList = edge;
        }
    }
}

private final void rasterize(Polyline edges) {
    int i = rowCount;
    while (--i >= 0) {
        if (rowHeads[i] != null) {
            rowHeads[i] = null;
        }
    }
    
    Widget deferredFill = null;
    int activeEdgeCount = 0;
    Polyline deferredEdge = null;
    
    // bucket the edges by the first scanline they cross
    while (edges != null) {
        if (edges.y0 <= scanBounds.left && edges.pointCount > scanBounds.selectedIndex) {
            i = edges.y0 - scanBounds.selectedIndex;
            if (i < 0) {
                i = 0;
            }
            edges.nextInBucket = rowHeads[i];
            rowHeads[i] = edges;
        }
        edges = edges.nextInList;
    }
    
    sink.top = sink.width * clipBounds.selectedIndex;
    
    for (currentRow = scanBounds.selectedIndex; currentRow < scanBounds.left; currentRow++) {
        Polyline head = rowHeads[currentRow - scanBounds.selectedIndex];
        int count = activeEdgeCount;
        while (head != null) {
            head.advanceTo(currentRow);
            if (count == activeEdgeCapacity) {
                activeEdgeCapacity += 0x100;
                Polyline [] newPool = new Polyline[activeEdgeCapacity];
                System.arraycopy(edgePool, 0, newPool, 0, count);
                edgePool = newPool;
            }
            int insertPos = count;
            while (insertPos != 0 && edgePool[insertPos - 1].row >= head.row) {
                edgePool[insertPos] = edgePool[insertPos - 1];
                insertPos--;
            }
            edgePool[insertPos] = head;
            head = head.nextInBucket;
            count++;
        }
        
        i = count;
        while (--i >= 0) {
            boolean swapped = false;
            for (int j = 0; j < i; j++) {
                if (edgePool[j].row > edgePool[j + 1].row) {
                    Polyline temp = edgePool[j];
                    edgePool[j] = edgePool[j + 1];
                    edgePool[j + 1] = temp;
                    swapped = true;
                }
            }
            if (!swapped) {
                break;
            }
        }
        
        if (supersample) {
            if (pendingRun == null) {
                pendingRun = allocRun();
                pendingRun.width = scanBounds.top;
                pendingRun.height = scanBounds.width;
            }
            
            runCursor = pendingRun;
        }
        
        activeEdgeCount = 0;
        
        for (int index = 0; index < count; index++) {
            Polyline edge = edgePool[index];
            
            if (edgeCount != 2) {
                // nonzero winding
                if (currentPaint.width != 0) {
                    currentPaint.width += edge.direction;
                    if (currentPaint.width == 0 && currentPaint == deferredFill) {
                        if (supersample) {
                            appendRun(deferredEdge.row, edge.row);
                        } else {
                            emitEdgePair(deferredEdge, edge, currentRow);
                        }
                        deferredFill = null;
                        deferredEdge = edge;
                    }
                } else {
                    currentPaint.width += edge.direction;
                    if (deferredFill == null) {
                        deferredFill = currentPaint;
                        deferredEdge = edge;
                    }
                }
            } else if (currentPaint.width != 0) {
                // even-odd
                currentPaint.width = 0;
                if (currentPaint == deferredFill) {
                    if (supersample) {
                        appendRun(deferredEdge.row, edge.row);
                    } else {
                        emitEdgePair(deferredEdge, edge, currentRow);
                    }
                    deferredEdge = edge;
                    deferredFill = null;
                }
            } else {
                currentPaint.width = 1;
                if (deferredFill == null) {
                    deferredFill = currentPaint;
                    deferredEdge = edge;
                }
            }
            
            if (edge.pointCount > currentRow + 1) {
                edgePool[activeEdgeCount] = edge;
                activeEdgeCount++;
            }
        }
        
        // the spans above read each edge at this row: step them to the next only now
        for (int index = 0; index < activeEdgeCount; index++) {
            edgePool[index].advanceRow();
        }
        
        if (supersample) {
            if ((currentRow & 0x3) == 3) {
                // resolve four sub-scanlines into per-pixel coverage
                int coverageX = 0x8000000;
                int scanlineIndex = currentRow >> 2;
                RenderResult current = pendingRun;
                int coverage = 0;
                
                while (true) {
                    if (current.area > 0) {
                        if (current.area == 4) {
                            // merge the following fully covered runs
                            while (true) {
                                RenderResult next = current.next;
                                if (next == null || next.area < 4) {
                                    break;
                                }
                                
                                current.height = next.height;
                                current.next = next.next;
                            }
                        }
                        
                        int startX = current.width >> 2;
                        int startOffset = current.width & 0x3;
                        int endX = current.height >> 2;
                        int endOffset = current.height & 0x3;
                        int weight = current.area * 0xFF0000;
                        
                        if (startX != endX) {
                            if (startOffset > 0) {
                                if (coverageX != startX) {
                                    if (coverage > 0) {
                                        emitSpan((coverage >> 20) & 0xFF, coverageX, coverageX + 1, scanlineIndex);
                                        coverage = 0;
                                        coverageX = startX;
                                    } else {
                                        coverageX = startX;
                                    }
                                }
                                
                                coverage += (4 - startOffset) * weight;
                                startX++;
                            }
                            
                            if (startX < endX) {
                                if (current.area != 4) {
                                    emitSpan((weight >> 18) & 0xFF, startX, endX, scanlineIndex);
                                } else {
                                    emitSpan(0xFF, startX, endX, scanlineIndex);
                                }
                            }
                            
                            if (endOffset > 0) {
                                if (coverageX != endX) {
                                    if (coverage > 0) {
                                        emitSpan((coverage >> 20) & 0xFF, coverageX, coverageX + 1, scanlineIndex);
                                        coverageX = endX;
                                        coverage = 0;
                                    } else {
                                        coverageX = endX;
                                    }
                                }
                                
                                coverage += endOffset * weight;
                            }
                        } else {
                            if (coverageX != startX) {
                                if (coverage > 0) {
                                    emitSpan((coverage >> 20) & 0xFF, coverageX, coverageX + 1, scanlineIndex);
                                    coverage = 0;
                                    coverageX = startX;
                                } else {
                                    coverageX = startX;
                                }
                            }
                            
                            coverage += (endOffset - startOffset) * weight;
                        }
                    }
                    
                    if (current.next == null) {
                        break;
                    }
                    
                    current = current.next;
                }
                
                pendingRun = null;
                
                if (coverage > 0) {
                    emitSpan((coverage >> 20) & 0xFF, coverageX, coverageX + 1, scanlineIndex);
                }
                
                if (runPoolSize - 512 > 128) {
                    System.out.println("resetRunCache() " + runPoolSize);
                    runPoolSize = 512;
                    RenderResult [] newRunPool = new RenderResult[runPoolSize];
                    System.arraycopy(runPool, 0, newRunPool, 0, runPoolSize);
                    runPool = newRunPool;
                }
                
                edgePoolSize = 0;
                sink.top += sink.width;
            }
        } else {
            sink.top += sink.width;
        }
    }
}

public static int[] readIntArray(int startIndex, String key) {
    int index = startIndex;
    
    char length = key.charAt(index);
    index++;
    
    int [] result = new int[length];
    
    for (int j = 0; j < result.length; j++) {
        result[j] = (int)(key.charAt(index));
        index++;
    }
    
    return result;
}

private final void appendRun(int x0, int x1) {
    
    RenderResult run = runCursor;
    if (run == null || run.width >= x1) {
        return;
    }
    
    while (run.height < x0) {
        if (run.next == null) {
            runCursor = null;
            return;
        }
        run = run.next;
    }
    
    if (run.width < x0) {
        run = splitRun(run, x0);
    }
    
    while (run != null && run.width < x1) {
        if (run.height > x1) {
            runCursor = splitRun(run, x1);
            run.area++;
            return;
        }
        run.area++;
        run = run.next;
    }
    
    runCursor = run;
}

private final void emitEdgePair(Polyline left, Polyline right, int row) {
    int leftFrac = ((left.xFixed + 0x8000) >> 13) & 0x7;
    int rightFrac = ((right.xFixed + 0x8000) >> 13) & 0x7;
    int leftRow = left.row;
    int rightRow = right.row;
    
    if (rightRow != leftRow) {
        emitSpan(startMasks[leftFrac], leftRow, leftRow + 1, row);
        if (rightRow > leftRow + 1) {
            emitSpan(0xFF, leftRow + 1, rightRow, row);
        }
        emitSpan(endMasks[rightFrac], rightRow, rightRow + 1, row);
    } else {
        emitSpan(startMasks[leftFrac] & endMasks[rightFrac], leftRow, leftRow + 1, row);
    }
}

private final void emitSpan(int alpha, int startColumn, int endColumn, int row) {
    if (startColumn < clipBounds.top) {
        startColumn = clipBounds.top;
    }
    
    if (endColumn > clipBounds.width) {
        endColumn = clipBounds.width;
    }
    
    sink.drawSpan(currentPaint, alpha, startColumn, endColumn, row);
}

private Polyline buildOffsetPath(int dx, int dy) {
    offsetPath.pointCount = basePath.pointCount;
    
    int sourceIndex = offsetPath.pointCount - 1;
    int i = 0;
    
    // copies the base path reversed and shifted by (dx, dy)
    while (i < offsetPath.pointCount) {
        offsetPath.pathYs[i] = basePath.pathYs[sourceIndex] + dx;
        offsetPath.ys[i] = basePath.ys[sourceIndex] + dy;
        sourceIndex--;
        i++;
    }
    
    return offsetPath;
}

private void flattenCubic(int x0, int y0, int x1, int y1, 
                       int x2, int y2, int x3, int y3, 
                       int depth) {
    int rowStart = (y0 + 0x80) / 0x100;
    int rowEnd = (y3 + 0x80) / 0x100;
    int rowDelta = rowEnd - rowStart;
    
    if (depth != 1) {
        boolean mostlyHorizontal = false;
        
        if (abs(rowDelta) <= 8) {
            // flat enough: emit a single line
            if (abs(x0 - x3) <= 2048) {
                if (rowDelta != 0) {
                    outlinePath.lineTo(x0 >> 8, rowStart);
                    outlinePath.lineTo(x3 >> 8, rowEnd);
                    return;
                }
                return;
            }
            mostlyHorizontal = true;
        }
        
        // de Casteljau subdivision
        int x12 = (x1 + x2) / 2;
        int y12 = (y1 + y2) / 2;
        int x23 = (x2 + x3) / 2;
        int y23 = (y2 + y3) / 2;
        int x01 = (x0 + x1) / 2;
        int y01 = (y0 + y1) / 2;
        int x012 = (x01 + x12) / 2;
        int y012 = (y01 + y12) / 2;
        int x123 = (x12 + x23) / 2;
        int y123 = (y12 + y23) / 2;
        int x0123 = (x012 + x123) / 2;
        int y0123 = (y012 + y123) / 2;
        
        if (!mostlyHorizontal) {
            flattenCubic(x0, y0, x01, y01, x012, y012, x0123, y0123, depth - 1);
            flattenCubic(x0123, y0123, x123, y123, x23, y23, x3, y3, depth - 1);
            return;
        }
        
        int startRow = (y0 + 0x80) / 0x100;
        int firstHalf = (y0123 + 0x80) / 0x100 - startRow;
        if (firstHalf != 0) {
            flattenCubic(x0, y0, x01, y01, x012, y012, x0123, y0123, depth - 1);
        }
        
        int secondHalf = y3 - y0123;
        if (secondHalf != 0) {
            flattenCubic(x0123, y0123, x123, y123, x23, y23, x3, y3, depth - 1);
        }
        
        if (firstHalf == 0 && secondHalf == 0) {
            outlinePath.lineTo(x0 >> 8, rowStart);
            outlinePath.lineTo(x3 >> 8, rowEnd);
            return;
        }
    } else {
        outlinePath.lineTo(x0 >> 8, rowStart);
        outlinePath.lineTo(x3 >> 8, rowEnd);
    }
}

private void flattenQuadratic(int x0, int y0, int x1, int y1, 
                            int x2, int y2, int depth) {
    int rowStart = (y0 + 0x80) / 0x100;
    int rowEnd = (y2 + 0x80) / 0x100;
    int rowDelta = rowEnd - rowStart;
    
    if (depth != 1) {
        boolean mostlyHorizontal = false;
        
        if (abs(rowDelta) <= 8) {
            // flat enough: emit a single line
            if (abs(x0 - x2) <= 0x800) {
                if (rowDelta != 0) {
                    outlinePath.lineTo(x0 >> 8, rowStart);
                    outlinePath.lineTo(x2 >> 8, rowEnd);
                }
                return;
            }
            mostlyHorizontal = true;
        }
        
        // de Casteljau subdivision of the quadratic curve
        int x12 = (x1 + x2) / 2;
        int y12 = (y1 + y2) / 2;
        int x01 = (x0 + x1) / 2;
        int y01 = (y0 + y1) / 2;
        int x012 = (x12 + x01) / 2;
        int y012 = (y12 + y01) / 2;
        
        if (!mostlyHorizontal) {
            flattenQuadratic(x0, y0, x01, y01, x012, y012, depth - 1);
            flattenQuadratic(x012, y012, x12, y12, x2, y2, depth - 1);
            return;
        }
        
        int startRow = (y0 + 128) / 256;
        int firstHalf = (y012 + 128) / 256 - startRow;
        if (firstHalf != 0) {
            flattenQuadratic(x0, y0, x01, y01, x012, y012, depth - 1);
        }
        
        int secondHalf = y2 - y012;
        if (secondHalf != 0) {
            flattenQuadratic(x012, y012, x12, y12, x2, y2, depth - 1);
        }
        
        if (firstHalf == 0 && secondHalf == 0) {
            outlinePath.lineTo(x0 >> 8, rowStart);
            outlinePath.lineTo(x2 >> 8, rowEnd);
            return;
        }
        return;
    }
    
    outlinePath.lineTo(x0 >> 8, rowStart);
    outlinePath.lineTo(x2 >> 8, rowEnd);
}

private void flattenCurve(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
    int maxError = (x0 + x3 - x1) << 2;
    if (maxError < 0) {
        maxError = -maxError;
    }
    
    int errorY = (y0 + y3 - y1) << 2;
    if (errorY < 0) {
        errorY = -errorY;
    }
    
    if (maxError < errorY) {
        maxError = errorY;
    }
    
    int steepness = x0 + x3 - (3 * (x1 + x2));
    if (steepness < 0) {
        steepness = -steepness;
    }
    
    errorY = y0 + y3 - (3 * (y1 + y2));
    if (errorY < 0) {
        errorY = -errorY;
    }
    
    if (steepness < errorY) {
        steepness = errorY;
    }
    
    maxError /= 16;
    steepness /= 16;
    
    // subdivision depth grows with the curve's deviation
    int depth = 1;
    while (maxError > 0 || steepness > 0) {
        steepness >>= 3;
        maxError >>= 2;
        depth++;
    }
    
    flattenCubic(x0, y0, x1, y1, x2, y2, x3, y3, (depth / 2) + 1);
}

public final void strokePath(Polyline path) {
    if (!clipRegion.overlaps(nodeBounds)) {
        return;
    }
    
    clipBounds = nodeBounds.intersection(clipRegion);
    clipBounds.top -= 2;
    clipBounds.width += 2;
    clipBounds.selectedIndex -= 2;
    clipBounds.left += 2;
    
    clipBounds.top = max(clipBounds.top, 0);
    clipBounds.width = min(clipBounds.width, sink.width);
    clipBounds.selectedIndex = max(clipBounds.selectedIndex, 0);
    clipBounds.left = min(clipBounds.left, sink.height);
    
    transformCopy = new Widget(transform);
    
    if (!supersample) {
        scanBounds.top = clipBounds.top;
        scanBounds.width = clipBounds.width;
        scanBounds.selectedIndex = clipBounds.selectedIndex;
        scanBounds.left = clipBounds.left;
    } else {
        scanBounds.top = clipBounds.top << 2;
        scanBounds.width = clipBounds.width << 2;
        scanBounds.selectedIndex = clipBounds.selectedIndex << 2;
        scanBounds.left = clipBounds.left << 2;
        transform.multiplyBy(supersampleScale);
    }
    
    rowCount = (scanBounds.left - scanBounds.selectedIndex) + 1;
    
    
    scratch.edgeList = null;
    scratch.deferredEdges = null;
    scratch.clearEdges();
    
    TrigTable worker = scratch;
    Widget xform = transform;
    Widget tempA = worker.pointA;
    tempA.selectedIndex = (tempA.width = 0);
    Widget tempB = worker.pointB;
    tempB.selectedIndex = (tempB.width = 0);
    Widget tempC = worker.pointC;
    tempC.selectedIndex = (tempC.width = 0);
    Widget tempD = worker.pointD;
    Polyline current = null;
    Widget tempE = worker.pointE;
    tempE.selectedIndex = (tempE.width = 0);
    worker.subpaths.reset();
    
    int i = 0;
    int pathCount = path.pointCount;
    while (i < pathCount) {
        switch (path.commands[i]) {
        case 1:
            if (isUsable(current)) {
                worker.subpaths.appendPath(current.pathYs, current.ys, current.pointCount);
            }
            worker.outlinePath.clear();
            current = worker.outlinePath;
            tempA.selectedIndex = path.xs[i];
            tempA.width = path.ys[i];
            xform.transformInto(tempA, tempB);
            current.lineTo(tempB.selectedIndex, tempB.width);
            i++;
            continue;
        case 2:
            if (current == null) {
                worker.outlinePath.clear();
                current = worker.outlinePath;
            }
            tempA.selectedIndex = path.xs[i];
            tempA.width = path.ys[i];
            xform.transformInto(tempA, tempB);
            current.lineTo(tempB.selectedIndex, tempB.width);
            i++;
            continue;
        case 3: {
            if (current == null) {
                worker.outlinePath.clear();
                current = worker.outlinePath;
            }
            tempA.selectedIndex = path.xs[i - 1];
            tempA.width = path.ys[i - 1];
            xform.transformInto(tempA, tempB);
            tempA.selectedIndex = path.xs[i];
            tempA.width = path.ys[i];
            xform.transformInto(tempA, tempC);
            tempA.selectedIndex = path.xs[i + 1];
            tempA.width = path.ys[i + 1];
            xform.transformInto(tempA, tempE);
            int x0 = (tempB.selectedIndex << 8);
            int y0 = (tempB.width << 8);
            int x1 = (tempC.selectedIndex << 8);
            int y1 = (tempC.width << 8);
            int x2 = (tempE.selectedIndex << 8);
            int spreadX = x0 + x2 - x1 << 2;
            int y2 = (tempE.width << 8);
            if (spreadX < 0) {
                spreadX = -spreadX;
            }
            int spread = y0 + y2 - y1 << 2;
            if (spread < 0) {
                spread = -spread;
            }
            if (spreadX >= spread) {
                spread = spreadX;
            }
            spread /= 16;
            int depth = 1;
            while (spread > 0) {
                spread >>= 2;
                depth++;
            }
            worker.flattenQuadratic(x0, y0, x1, y1, x2, y2, depth / 2 + 1);
            i += 2;
            continue;
        }
        case 4:
            if (current == null) {
                worker.outlinePath.clear();
                current = worker.outlinePath;
            }
            tempA.selectedIndex = path.xs[i - 1];
            tempA.width = path.ys[i - 1];
            xform.transformInto(tempA, tempB);
            tempA.selectedIndex = path.xs[i];
            tempA.width = path.ys[i];
            xform.transformInto(tempA, tempC);
            tempA.selectedIndex = path.xs[i + 1];
            tempA.width = path.ys[i + 1];
            xform.transformInto(tempA, tempD);
            tempA.selectedIndex = path.xs[i + 2];
            tempA.width = path.ys[i + 2];
            xform.transformInto(tempA, tempE);
            worker.flattenCurve(tempB.selectedIndex << 8, tempB.width << 8, tempC.selectedIndex << 8, tempC.width << 8, tempD.selectedIndex << 8, tempD.width << 8, tempE.selectedIndex << 8, tempE.width << 8);
            i += 3;
            continue;
        case 5:
            if (current != null) {
                current.closePath();
            }
            if (isUsable(current)) {
                worker.subpaths.appendPath(current.pathYs, current.ys, current.pointCount);
            }
            i++;
            current = null;
            continue;

        default:
            i++;
        }
    }
    
    if (isUsable(current)) {
        worker.subpaths.appendPath(current.pathYs, current.ys, current.pointCount);
    }

    
    if (fillPaint != Widget.EMPTY) {
        currentPaint = fillPaint;
        currentPaint.setTransformFrom(transformCopy);
        
        for (int subpath = 0; subpath < worker.subpaths.subpathCount; subpath++) {
            int x0 = worker.subpaths.xs[subpath];
            int x1 = x0 + worker.subpaths.ys[subpath];
            
            for (int j = x0; j < x1 - 1; j++) {
                worker.addEdge(worker.subpaths.pathXs[j], worker.subpaths.pathYs[j], worker.subpaths.pathXs[j + 1], worker.subpaths.pathYs[j + 1], false);
            }
            
            if (!worker.subpaths.isClosedAt(subpath)) {
                worker.addEdge(worker.subpaths.pathXs[x1 - 1], worker.subpaths.pathYs[x1 - 1], worker.subpaths.pathXs[x0], worker.subpaths.pathYs[x0], false);
            }
        }
        
        rasterize(scratch.edgeList);
        
        resetActiveEdges();
        scratch.clearEdges();
        scratch.edgeList = null;
    }


    if (strokePaint != Widget.EMPTY) {
        setSpanFromWidth(scratch.bounds, lineWidth, transform);
        
        scratch.lineCap = lineCap;
        scratch.lineJoin = lineJoin;
        
        scratch.miterLimit = miterLimit << 8;
        
        // the pattern is scaled as the phase below; negative entries stay so the pattern is dropped
        scratch.dashArray = (dashArray == null) ? null : new int[dashArray.length];
        for (int entry = 0; scratch.dashArray != null && entry < dashArray.length; entry++) {
            scratch.dashArray[entry] = (dashArray[entry] < 0) ? dashArray[entry] : transform.transformedLength(dashArray[entry] << 8);
        }
        
        int scaledPhase = dashOffset << 8;
        if (scaledPhase != 0) {
            scaledPhase = transform.transformedLength(scaledPhase);
            if (scaledPhase > 0 && scaledPhase < 65536) {
                scaledPhase = 65536;
            }
        }
        scratch.dashOffset = scaledPhase;
        
        edgeCount = 1;
        currentPaint = strokePaint;
        currentPaint.setTransformFrom(transformCopy);
        
        worker.sourcePaths = worker.subpaths;
        
        // limit for miter joins, derived from the miter setting
        if (worker.miterLimit > 0x10000) {
            worker.currentRow = fixedDiv(0x20000, fixedMul(worker.miterLimit, worker.miterLimit)) - 0x10000;
        } else {
            worker.miterLimit = 0x10000;
            worker.currentRow = 0;
        }
        
        // round caps or joins need the pen outline as a polygon
        if (worker.lineCap == 2 || worker.lineJoin == 2) {
            int radius = Math.max((worker.bounds.selectedIndex + 0x8000) >> 16, (worker.bounds.width + 0x8000) >> 16);
            
            Polyline penShape = Polyline.rect(0 - radius, 0 - radius, 2 * radius, 2 * radius);
            
            int k = 0;
            worker.pointB.width = 0;
            worker.pointB.selectedIndex = 0;
            int shapeCount = penShape.pointCount;
            Polyline shape = null;
            
            while (k < shapeCount) {
                switch (penShape.commands[k]) {
                case 1:
                    worker.outlinePath.clear();
                    shape = worker.outlinePath;
                    worker.pointB.selectedIndex = penShape.xs[k];
                    worker.pointB.width = penShape.ys[k];
                    shape.lineTo(worker.pointB.selectedIndex, worker.pointB.width);
                    k++;
                    continue;
                case 2:
                    worker.pointB.selectedIndex = penShape.xs[k];
                    worker.pointB.width = penShape.ys[k];
                    k++;
                    shape.lineTo(worker.pointB.selectedIndex, worker.pointB.width);
                    continue;
                case 4:
                    worker.flattenCurve(penShape.xs[k - 1] << 8, penShape.ys[k - 1] << 8, 
                                  penShape.xs[k] << 8, penShape.ys[k] << 8, 
                                  penShape.xs[k + 1] << 8, penShape.ys[k + 1] << 8, 
                                  penShape.xs[k + 2] << 8, penShape.ys[k + 2] << 8);
                    k += 3;
                    continue;
                case 5:
                    shape.closePath();
                    k++;
                    continue;

                default:
                    k++;
                }
            }
            
            shape.closePath();
            
            worker.basePath = new Polyline(worker.outlinePath.pathYs, worker.outlinePath.ys, worker.outlinePath.pointCount, worker.outlinePath.pointCount);
            worker.offsetPath = new Polyline(worker.outlinePath.pointCount, false);
        }

        
        if (worker.bounds.selectedIndex >= 0x10000 || worker.bounds.width >= 0x10000) {
            // a dash pattern with negative entries or no total length is dropped
            if (worker.dashArray != null) {
                int total = 0;
                int n = worker.dashArray.length;
                while (n > 0) {
                    n--;
                    if (worker.dashArray[n] < 0) {
                        worker.dashArray = null;
                        break;
                    }
                    total += worker.dashArray[n];
                }
                
                if (total <= 0) {
                    worker.dashArray = null;
                }
            }
            
            if (worker.dashArray != null) {
                worker.mergedPaths.reset();
                int sourceCount = worker.sourcePaths.subpathCount;
                worker.strokeOutline.reset();
                
                for (int sourceIndex = 0; sourceIndex < sourceCount; sourceIndex++) {
                    int firstDash = worker.mergedPaths.subpathCount;
                    Polyline temp = new Polyline(0, false);
                    int len = worker.sourcePaths.ys[sourceIndex];
                    temp.pathYs = new int[len + 1];
                    temp.ys = new int[len + 1];
                    System.arraycopy(worker.sourcePaths.pathXs, worker.sourcePaths.xs[sourceIndex], temp.pathYs, 0, len);
                    System.arraycopy(worker.sourcePaths.pathYs, worker.sourcePaths.xs[sourceIndex], temp.ys, 0, len);
                    temp.pointCount = len;
                    
                    int patternLength = worker.dashArray.length;
                    int consumed = 0;
                    int dashIndex = 0;
                    int drawFlag = 1;
                    
                    // skip the dash entries covered by the phase
                    while (consumed != worker.dashOffset && consumed + worker.dashArray[dashIndex] <= worker.dashOffset) {
                        consumed += worker.dashArray[dashIndex];
                        if (++dashIndex == patternLength) {
                            dashIndex = 0;
                        }
                        drawFlag ^= 1;
                    }
                    
                    int remaining = consumed + worker.dashArray[dashIndex] - worker.dashOffset;
                    
                    if (temp.pointCount > 1) {
                        int pointIndex = 1;
                        int curX = temp.pathYs[0];
                        int curY = temp.ys[0];
                        
                        while (pointIndex < temp.pointCount) {
                            worker.dashSegment.clear();
                            worker.dashSegment.lineTo(curX, curY);
                            
                            while (remaining > 0 && pointIndex < temp.pointCount) {
                                int nextX = temp.pathYs[pointIndex];
                                int nextY = temp.ys[pointIndex];
                                
                                int dy = nextY - curY;
                                int dx = nextX - curX;
                                int length = fixedHypot(dx << 16, dy << 16);
                                if (length == 0) {
                                    length = 2;
                                }
                                
                                if (length > remaining) {
                                    int fraction = fixedDiv(remaining, length);
                                    remaining = 0;
                                    curX += toIntRounded(fixedMul(dx << 16, fraction));
                                    curY += toIntRounded(fixedMul(dy << 16, fraction));
                                    worker.dashSegment.lineTo(curX, curY);
                                    continue;
                                }
                                
                                remaining -= length;
                                curX = nextX;
                                curY = nextY;
                                pointIndex++;
                                worker.dashSegment.lineTo(nextX, nextY);
                            }
                            
                            // a zero-length dash still gets a short piece for its caps
                            if (worker.lineCap != 1 && worker.dashSegment.pointCount == 1) {
                                int towardX;
                                int towardY;
                                if (pointIndex >= temp.pointCount) {
                                    towardX = temp.pathYs[pointIndex - 1];
                                    towardY = temp.ys[pointIndex - 1];
                                    
                                    if (curX == towardX && curY == towardY && pointIndex > 1) {
                                        towardX = temp.pathYs[pointIndex - 2];
                                        towardY = temp.ys[pointIndex - 2];
                                    }
                                } else {
                                    towardX = temp.pathYs[pointIndex];
                                    towardY = temp.ys[pointIndex];
                                }
                                
                                int dx = towardX - curX;
                                int dy = towardY - curY;
                                
                                if (dx != 0 || dy != 0) {
                                    int extent = abs(dx);
                                    int extentY = abs(dy);
                                    if (extent < extentY) {
                                        extent = extentY;
                                    }
                                    
                                    int xr = curX + toIntRounded(fixedDiv(dx << 13, extent));
                                    int yr = curY + toIntRounded(fixedDiv(dy << 13, extent));
                                    worker.dashSegment.lineTo(xr, yr);
                                }
                            }
                            
                            if (drawFlag != 0) {
                                worker.mergedPaths.appendPath(worker.dashSegment.pathYs, worker.dashSegment.ys, worker.dashSegment.pointCount);
                            }
                            
                            if (++dashIndex == patternLength) {
                                dashIndex = 0;
                            }
                            
                            remaining = worker.dashArray[dashIndex];
                            drawFlag ^= 1;
                        }
                    } else if (drawFlag != 0) {
                        worker.mergedPaths.appendPath(temp.pathYs, temp.ys, temp.pointCount);
                    }
                    
                    // joins the last dash to the first when they meet
                    if ((worker.mergedPaths.subpathCount - firstDash) > 1 && worker.mergedPaths.pathXs[worker.mergedPaths.xs[firstDash]] == worker.mergedPaths.pathXs[worker.mergedPaths.pointCount - 1] && worker.mergedPaths.pathYs[worker.mergedPaths.xs[firstDash]] == worker.mergedPaths.pathYs[worker.mergedPaths.pointCount - 1]) {
                        for (int p = 1 + worker.mergedPaths.xs[firstDash]; p < worker.mergedPaths.xs[firstDash] + worker.mergedPaths.ys[firstDash]; p++) {
                            worker.mergedPaths.addPoint(worker.mergedPaths.pathXs[p], worker.mergedPaths.pathYs[p]);
                        }
                        worker.mergedPaths.removeSubpath(firstDash);
                    }
                }
                
                worker.sourcePaths = worker.mergedPaths;
            }
            
            // build the stroke outline of every subpath
            int totalPaths = worker.sourcePaths.subpathCount;
            
            worker.strokeOutline.reset();
            
            for (int pathIndex = 0; pathIndex < totalPaths; pathIndex++) {
                boolean closed = false;
                int last = 0;
                
                int len = worker.sourcePaths.ys[pathIndex];
                worker.outlinePath.pathYs = new int[len + 1];
                worker.outlinePath.ys = new int[len + 1];
                
                int[] x = worker.outlinePath.pathYs;
                int[] y = worker.outlinePath.ys;
                
                System.arraycopy(worker.sourcePaths.pathXs, worker.sourcePaths.xs[pathIndex], x, 0, len);
                System.arraycopy(worker.sourcePaths.pathYs, worker.sourcePaths.xs[pathIndex], y, 0, len);
                
                // drop consecutive duplicate points
                for (int k = 1; k < len; k++) {
                    if ((x[last] != x[k] || y[last] != y[k]) && k != ++last) {
                        x[last] = x[k];
                        y[last] = y[k];
                    }
                }
                
                // closed path: repeat the second point so the last join wraps around
                if (last > 0 && x[last] == x[0] && y[last] == y[0]) {
                    x[last + 1] = x[1];
                    y[last + 1] = y[1];
                    closed = true;
                }
                
                int pointCount = last + 1;
                
                if (pointCount == 1) {
                    if (worker.lineCap == 2) {
                        worker.buildOffsetPath(x[0], y[0]);
                        worker.strokeOutline.appendPath(worker.offsetPath.pathYs, worker.offsetPath.ys, worker.offsetPath.pointCount);
                    }
                    continue;
                }
                
                int prevX = x[0];
                int prevY = y[0];
                int curX = x[1];
                int curY = y[1];
                int dy = curY - prevY;
                int dx = curX - prevX;
                
                int length = fixedHypot(dx << 16, dy << 16);
                if (length == 0) {
                    length = 2;
                }
                int dirX = fixedDiv(dx << 16, length);
                int dirY = fixedDiv(dy << 16, length);
                
                int offX = toIntRounded(fixedMul(worker.bounds.selectedIndex, dirY));
                int offY = toIntRounded(fixedMul(worker.bounds.width, dirX));
                
                if (!closed) {
                    switch (worker.lineCap) {
                    case 2:
                        worker.buildOffsetPath(prevX, prevY);
                        worker.strokeOutline.appendPath(worker.offsetPath.pathYs, worker.offsetPath.ys, worker.offsetPath.pointCount);
                        break;
                    case 3:
                        // square cap extends the start by half the width
                        prevX -= toIntRounded(fixedMul(worker.bounds.selectedIndex, dirX));
                        prevY -= toIntRounded(fixedMul(worker.bounds.width, dirY));
                        break;
                    default:
                        break;
                    }
                }
                
                for (int k = 1; k < pointCount; k++) {
                    int prevDirX = dirX;
                    int prevDirY = dirY;
                    boolean isLast = k == pointCount - 1;
                    
                    if (isLast && !closed) {
                        switch (worker.lineCap) {
                        case 2:
                            worker.buildOffsetPath(curX, curY);
                            worker.strokeOutline.appendPath(worker.offsetPath.pathYs, worker.offsetPath.ys, worker.offsetPath.pointCount);
                            break;
                        case 3:
                            curX += toIntRounded(fixedMul(worker.bounds.selectedIndex, prevDirX));
                            curY += toIntRounded(fixedMul(worker.bounds.width, prevDirY));
                            break;
                        default:
                            break;
                        }
                    }
                    
                    // quad covering the segment
                    worker.xPoints[4] = (worker.xPoints[0] = prevX - offX);
                    worker.yPoints[4] = (worker.yPoints[0] = prevY + offY);
                    worker.xPoints[1] = (curX - offX);
                    worker.yPoints[1] = (curY + offY);
                    worker.xPoints[2] = (curX + offX);
                    worker.yPoints[2] = (curY - offY);
                    worker.xPoints[3] = (prevX + offX);
                    worker.yPoints[3] = (prevY - offY);
                    worker.strokeOutline.appendPathFlagged(worker.xPoints, worker.yPoints, 5, 7);
                    
                    if (!isLast || closed) {
                        int vertexX = curX;
                        int vertexY = curY;
                        curX = x[k + 1];
                        curY = y[k + 1];
                        dy = curY - vertexY;
                        dx = curX - vertexX;
                        
                        length = fixedHypot(dx << 16, dy << 16);
                        if (length == 0) {
                            length = 2;
                        }
                        dirX = fixedDiv(dx << 16, length);
                        dirY = fixedDiv(dy << 16, length);
                        offX = toIntRounded(fixedMul(worker.bounds.selectedIndex, dirY));
                        offY = toIntRounded(fixedMul(worker.bounds.width, dirX));
                        
                        if (dirX != prevDirX || dirY != prevDirY) {
                            int cross = fixedMul(dirY, prevDirX) - fixedMul(dirX, prevDirY);
                            boolean joined = false;
                            
                            switch (worker.lineJoin) {
                            case 1:
                                // miter join while the angle stays within the limit
                                if (fixedMul(dirX, prevDirX) + fixedMul(dirY, prevDirY) >= worker.currentRow) {
                                    int sumX = dirX + prevDirX;
                                    if (sumX == 0) {
                                        sumX = 2;
                                    }
                                    int sumY = dirY + prevDirY;
                                    if (sumY == 0) {
                                        sumY = 2;
                                    }
                                    
                                    int along;
                                    if (cross < 0) {
                                        worker.joinXs[0] = (vertexX - offX);
                                        worker.joinYs[0] = vertexY + offY;
                                        worker.joinXs[1] = vertexX;
                                        worker.joinYs[1] = vertexY;
                                        if (Math.abs(sumX) >= Math.abs(sumY)) {
                                            along = fixedDiv((worker.joinXs[0] - worker.xPoints[1]) << 16, sumX);
                                        } else {
                                            along = fixedDiv((worker.joinYs[0] - worker.yPoints[1]) << 16, sumY);
                                        }
                                        worker.strokeOutline.addTypedPoint(1, worker.xPoints[1] + toIntRounded(fixedMul(along, prevDirX)),
                                                worker.yPoints[1] + toIntRounded(fixedMul(along, prevDirY)));
                                        worker.strokeOutline.addTypedPath(1, worker.joinXs, worker.joinYs, 2);
                                    } else {
                                        worker.joinXs[0] = vertexX;
                                        worker.joinYs[0] = vertexY;
                                        worker.joinXs[1] = (vertexX + offX);
                                        worker.joinYs[1] = (vertexY - offY);
                                        if (Math.abs(sumX) < Math.abs(sumY)) {
                                            along = fixedDiv((worker.joinYs[1] - worker.yPoints[2]) << 16, sumY);
                                        } else {
                                            along = fixedDiv((worker.joinXs[1] - worker.xPoints[2]) << 16, sumX);
                                        }
                                        worker.strokeOutline.addTypedPoint(2, worker.xPoints[2] + toIntRounded(fixedMul(along, prevDirX)),
                                                worker.yPoints[2] + toIntRounded(fixedMul(along, prevDirY)));
                                        worker.strokeOutline.addTypedPath(1, worker.joinXs, worker.joinYs, 2);
                                    }
                                    joined = true;
                                }
                                break;
                                
                            case 2:
                                worker.buildOffsetPath(vertexX, vertexY);
                                worker.strokeOutline.appendPath(worker.offsetPath.pathYs, worker.offsetPath.ys, worker.offsetPath.pointCount);
                                joined = true;
                                break;
                                
                            default:
                                break;
                            }
                            
                            // bevel join
                            if (!joined) {
                                if (cross >= 0) {
                                    worker.joinXs[0] = vertexX;
                                    worker.joinYs[0] = vertexY;
                                    worker.joinXs[1] = (vertexX + offX);
                                    worker.joinYs[1] = (vertexY - offY);
                                } else {
                                    worker.joinXs[0] = (vertexX - offX);
                                    worker.joinYs[0] = vertexY + offY;
                                    worker.joinXs[1] = vertexX;
                                    worker.joinYs[1] = vertexY;
                                }
                                
                                worker.strokeOutline.addTypedPath(1, worker.joinXs, worker.joinYs, 2);
                            }
                        }
                        
                        prevX = vertexX;
                        prevY = vertexY;
                    }
                }
            }
            
            for (int subpath = 0; subpath < worker.strokeOutline.subpathCount; subpath++) {
                int k = worker.strokeOutline.xs[subpath];
                
                for (int end = k + worker.strokeOutline.ys[subpath]; k < end - 1; k++) {
                    worker.addEdge(worker.strokeOutline.pathXs[k], worker.strokeOutline.pathYs[k], worker.strokeOutline.pathXs[k + 1], worker.strokeOutline.pathYs[k + 1], true);
                }
            }
        }
        
        rasterize(scratch.deferredEdges);
        
        resetActiveEdges();
        scratch.clearEdges();
        scratch.deferredEdges = null;
    }
}


static {

    // one key serves all reads: index 0 a zero length (discarded), index 66 the count 8 and the
    // 8 endMasks, index 75 the count 8 and the 8 startMasks (coverage 0..255 by eighths)
    String key =
        "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0000\u0000\u0000\u0000\u0000\u0000\u0008\u0000\u0020\u0040\u0060\u0080"
        + "\u009f\u00bf\u00df\u0008\u00ff\u00df\u00bf\u009f\u0080\u0060\u0040\u0020";

    readIntArray(0, key);

    hypotTable = new int[]{
        1073741824, 1073872888, 1074265984, 1074920825, 1075836932, 1077013639,
        1078450093, 1080145258, 1082097918, 1084306681, 1086769986, 1089486107,
        1092453157, 1095669100, 1099131748, 1102838780, 1106787739, 1110976045,
        1115401003, 1120059807, 1124949552, 1130067241, 1135409791, 1140974043,
        1146756771, 1152754686, 1158964447, 1165382668, 1172005924, 1178830760,
        1185853694, 1193071229, 1200479854, 1208076055, 1215856315, 1223817123,
        1231954981, 1240266402, 1248747921, 1257396097, 1266207514, 1275178788,
        1284306569, 1293587545, 1303018442, 1312596028, 1322317116, 1332178565,
        1342177280, 1352310217, 1362574382, 1372966831, 1383484673, 1394125071,
        1404885240, 1415762448, 1426754019, 1437857331, 1449069814, 1460388955,
        1471812291, 1483337417, 1494961978, 1506683672, 1518500250, 1530409514
    };

    startMasks = readIntArray(75, key);

    endMasks = readIntArray(66, key);

}
}
