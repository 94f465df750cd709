package edu.pritadex.hypoline.sites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Clusters the given values: neighbouring clusters are merged as long as the span of the merged
 * cluster is lesser than {@code threshold}.
 * The member indices of each cluster are sorted by ascending value.
 */
public class ClusterTree
{
    private final ArrayList<ClusterNode>
            nodes;
    final float[]
            values;
    private final float
            threshold;
    /**
     * Median value of each cluster; one entry per cluster, in descending order of the cluster's
     * smallest value.
     */
    float[]
            medians = null;
    /**
     * For each value, the index of its cluster in {@link #medians}.
     */
    int[]
            clusterIndex = null;

    public ClusterTree(float[] values, float threshold)
    {
        super();
        this.values = values;
        nodes = new ArrayList<>(values.length);
        this.threshold = threshold;
        for (int i = 0; i < values.length; i++) {
            nodes.add(new ClusterNode(i));
        }
        // Sorting by value makes neighbours in the list neighbours in value, so only adjacent
        // nodes are ever merged.
        nodes.sort(Comparator.comparing(n -> n.minValue));
        // The last node keeps a NaN gap.
        for (int i = 0; i < nodes.size() - 1; i++) {
            nodes.get(i).setGapTo(nodes.get(i + 1));
        }

        boolean flip = true;
        while (flip && nodes.size() > 1) {
            flip = false;

            int minGapNodeIdx = 0;
            double minGap = nodes.get(minGapNodeIdx).gap;

            // The last node is skipped because its gap is NaN.
            for (int idx = 1; idx < nodes.size() - 1; idx++) {
                if (nodes.get(idx).gap < minGap) {
                    minGapNodeIdx = idx;
                    minGap = nodes.get(idx).gap;
                }
            }
            // Comparisons with NaN are false, so a NaN gap never merges. Example with threshold
            // .05 and values 0.00, 0.03, 0.10: the gaps are 0.03 and 0.07, so the first two merge.
            // The new gap to 0.10 is 0.10, so the loop stops with two clusters.
            if (minGap < threshold) {
                ClusterNode n1 = nodes.get(minGapNodeIdx);
                ClusterNode n2 = nodes.get(minGapNodeIdx + 1);

                ClusterNode group = new ClusterNode(n1, n2);

                // The merged node takes over n2's successor for its gap. The last node still keeps
                // NaN.
                if (minGapNodeIdx + 2 < nodes.size()) {
                    group.setGapTo(nodes.get(minGapNodeIdx + 2));
                }
                if (minGapNodeIdx > 0) {
                    nodes.get(minGapNodeIdx - 1).setGapTo(group);
                }
                nodes.set(minGapNodeIdx, group);
                nodes.remove(minGapNodeIdx + 1);
                flip = true;
            }
        }
        // After reversal, cluster 0 holds the largest values.
        Collections.reverse(nodes);

        medians = new float[nodes.size()];
        clusterIndex = new int[this.values.length];
        for (int i = 0; i < nodes.size(); i++) {
            ClusterNode n = nodes.get(i);
            medians[i] = median(n);

            // The cluster index refers to the position after reversal, the same position as in
            // medians.
            for (int val_idx : n.members) clusterIndex[val_idx] = i;
        }
    }

    /**
     * For an odd member count the middle value is returned, for an even count the mean of the two
     * middle values.
     * @return median value (not index), or Float.NaN if the node has no members.
     */
    private float median(ClusterNode pN)
    {
        // Members must be sorted by ascending value for this to pick the middle. Example: values
        // 1, 2, 4, 7 give (2 + 4) / 2 = 3.
        int size = pN.members.size();
        if (size == 0) return Float.NaN;
        else if (size == 1) {
            return values[pN.members.get(0)];
        }
        else if (size % 2 == 0) {
            int idx = size / 2;
            return .5f * (values[pN.members.get(idx)] + values[pN.members.get(idx - 1)]);
        }
        else {
            int idx = size / 2;
            return values[pN.members.get(idx)];
        }
    }

    class ClusterNode
    {
        ArrayList<Integer>
                members = new ArrayList<>();
        public final double
                minValue;
        private double
                maxValue;
        /**
         * Span from this node's smallest value to the next node's largest value.
         */
        double
                gap = Double.NaN;

        public ClusterNode(int of_value)
        {
            members.add(of_value);
            minValue = values[of_value];
            maxValue = minValue;
        }

        public ClusterNode(ClusterNode n1, ClusterNode n2)
        {
            members.addAll(n1.members);
            members.addAll(n2.members);

            // Sorting by value keeps min and max at the ends and lets median read the middle
            // directly.
            members.sort(Comparator.comparing(idx -> values[idx]));
            int size = members.size();

            minValue = values[members.get(0)];
            maxValue = values[members.get(size - 1)];
        }

        public final void setGapTo(ClusterNode n)
        {
            gap = n.maxValue - minValue;
        }

        @Override
        public String toString()
        {
            String out = String.format("Z %.3f -> %.3f : (", minValue, maxValue);
            Iterator<Integer> iterator = members.iterator();
            while (iterator.hasNext()) {
                out += (iterator.next() + ", ");
            }
            out += ")";
            return out;
        }
    }
}
