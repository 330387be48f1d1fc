package kd.data.disf.iterators;

import java.util.Iterator;

/**
 * <b>树迭代器接口定义，实现此接口可构成树状结构从而使用{@code IDataTreeModelIterator}遍历树。</b>
 * <ul>
 * <li>需实现{@code IDataTreeIterator}接口，在{@code getChildIterator}返回后续节点集。</li>
 * <li>{@code isLeafBranch}返回true时，{@code getChildIterator}返回的节点作为叶子值直接遍历；</li>
 * <li>返回false时，其节点作为子树迭代器继续解析遍历。默认返回false。</li>
 * </ul>
 */
public interface IDataTreeIterator {

    default boolean isLeafBranch(Object... objects) {
        return false;
    };

    /**
     * A null or empty iterator means this node contributes nothing, and IDataTreeModelIterator
     * skips it.
     */
    Iterator<?> getChildIterator(Object... params);
}
