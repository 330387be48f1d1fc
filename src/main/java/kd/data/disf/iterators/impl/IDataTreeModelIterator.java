/*
 * Walks a tree of IDataTreeIterator nodes depth-first and returns only leaf values, in the order
 * each node's child iterator yields them. A stack holds one entry per open level, flagged true for
 * a leaf branch whose iterator gives values, and false for a branch whose iterator gives child
 * nodes. reset loads the path from the root down to the first non-empty leaf branch. hasNext keeps
 * reading the top leaf iterator and, once it runs dry, pops levels and loads the path to the next
 * non-empty leaf branch. next asks hasNext when needed and reads from the top.
 */
package kd.data.disf.iterators.impl;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import kd.data.disf.iterators.IDataTreeIterator;
import kd.data.disf.model.impl.IDataMapEntry;

/**
 * <b>基于对象树的树形数据结构的树迭代器，逐层遍历并返回叶子节点值。</b>
 * <ul>
 * <li>需实现{@linkplain IDataTreeIterator}接口，在{@code getChildIterator}返回后续节点集。</li>
 * </ul>
 */
public class IDataTreeModelIterator implements Iterator<Object> {

    /**
     * Top entry is the leaf iterator being read; the entries below are branch iterators that have
     * already moved past the child now open.
     */
    private Deque<IDataMapEntry<Boolean, Iterator>> iteratorStack;
    /**
     * True only right after reset or after hasNext loaded a new leaf path; next clears it so the
     * following call checks again.
     */
    private boolean canMoveNext = false;

    public IDataTreeModelIterator() {
        this.iteratorStack = new ArrayDeque<>();
    }

    public IDataTreeModelIterator(IDataTreeIterator rootTreeIterator, Object... params) {
        this();
        reset(rootTreeIterator, params);
    }

    /**
     * 重新初始化树层维护，从入口树迭代对象起解析子树。
     */
    public final void reset(IDataTreeIterator rootTreeIterator, Object... params) {
        // Clears any earlier traversal so a reused instance starts over.
        this.iteratorStack.clear();
        if (null == rootTreeIterator) {
            canMoveNext = false;
            return;
        }
        // The parsed path ends with the first non-empty leaf branch; if there is none, nothing
        // with values is pushed and canMoveNext is false.
        canMoveNext = (pushChildIteratorToStack(parseValidTreeIterator(rootTreeIterator)) != null);
    }

    @Override
    public boolean hasNext() {
        // Fast path: while the top leaf iterator has values nothing moves; only when it is used up
        // are levels popped and the next leaf path loaded.
        if (iteratorStack.isEmpty())
            return false;
        else if (iteratorStack.peek().getValue().hasNext())
            return true;
        else
            return (this.canMoveNext = (pushChildIteratorToStack(getNextValidIterator()) != null));
    }

    private Iterator<?> getNextValidIteratorFromTreeIterator(Iterator<IDataTreeIterator> srcIterator) {
        Iterator<?> iteratorBuf = null;
        IDataTreeIterator buf = null;
        while (srcIterator.hasNext()) {
            // Returns the first non-null node with a non-empty child iterator; if none is found,
            // it returns the last child iterator tried, which may be empty or null.
            if ((null != (buf = srcIterator.next())) && (null != (iteratorBuf = buf.getChildIterator())) && iteratorBuf.hasNext()) {
                return iteratorBuf;
            }
        }
        return iteratorBuf;
    }

    /**
     * 弹出已遍历完的迭代器，获取下一层有效迭代器集。
     */
    protected LinkedList<IDataMapEntry<Boolean, Iterator>> getNextValidIterator() {
        LinkedList<IDataMapEntry<Boolean, Iterator>> resultList = new LinkedList<>();
        // The top entry is used up; its parent now decides where to continue.
        iteratorStack.pop();
        if (iteratorStack.isEmpty())
            return resultList;
        Iterator<?> iteratorBuf = null;
        IDataMapEntry<Boolean, Iterator> currentNode = iteratorStack.peek();
        // Tries the parent's remaining children in turn until one yields a path down to a
        // non-empty leaf branch.
        while (currentNode.getValue().hasNext()) {
            // A parent marked as leaf branch has its remaining items scanned as tree nodes for the
            // first non-empty child iterator.
            if (currentNode.getKey().booleanValue()) {
                resultList.add(new IDataMapEntry<>(true, iteratorBuf = getNextValidIteratorFromTreeIterator(currentNode.getValue())));
                break;
            } else {
                // Each child of a non-leaf branch is parsed into a path; an empty result means no
                // leaf values below it, so the next sibling is tried.
                if (!((resultList = parseValidTreeIterator((IDataTreeIterator) currentNode.getValue().next())).isEmpty())) {
                    break;
                }
            }
        }
        // The parent is used up as well, so the recursion pops it and keeps climbing; the depth of
        // recursion is bounded by the tree's depth.
        if (resultList.isEmpty() && !iteratorStack.isEmpty()) {
            return getNextValidIterator();
        }
        return resultList;
    }

    protected Iterator<?> pushChildIteratorToStack(LinkedList<IDataMapEntry<Boolean, Iterator>> sourceList) {
        if (null != sourceList && !sourceList.isEmpty()) {
            Iterator<?> iteratorBuf = null;
            for (IDataMapEntry<Boolean, Iterator> node : sourceList) {
                // Entries whose iterator has no items left are not pushed: a branch whose only
                // child was taken during parsing has nothing to return to.
                if (!node.getValue().hasNext())
                    continue;
                iteratorStack.push(node);
                // Returns the leaf iterator pushed last, which is now on top; null means no leaf
                // values were found.
                if (node.getKey().booleanValue())
                    iteratorBuf = node.getValue();
            }
            return iteratorBuf;
        }
        return null;
    }

    protected LinkedList<IDataMapEntry<Boolean, Iterator>> parseValidTreeIterator(IDataTreeIterator rootTreeIterator) {
        LinkedList<IDataMapEntry<Boolean, Iterator>> resultList = new LinkedList<>();
        if (null == rootTreeIterator) {
            return resultList;
        }
        // getChildIterator is called once here but isLeafBranch twice, so an implementation should
        // give the same answer on both calls.
        Iterator<?> iteratorBuf = rootTreeIterator.getChildIterator();
        if ((null != iteratorBuf) && iteratorBuf.hasNext()) {
            resultList.add(new IDataMapEntry<>(rootTreeIterator.isLeafBranch(), iteratorBuf));
            if (!rootTreeIterator.isLeafBranch()) {
                LinkedList<IDataMapEntry<Boolean, Iterator>> childList = new LinkedList<>();
                // Reading children advances iteratorBuf, so the branch entry already in resultList
                // will later resume after the chosen child. Each child of a non-leaf branch must
                // be an IDataTreeIterator; a null child parses as empty and is skipped.
                while (childList.isEmpty() && iteratorBuf.hasNext()) {
                    childList = parseValidTreeIterator((IDataTreeIterator) iteratorBuf.next());
                }
                if (childList.isEmpty()) {
                    // A non-leaf branch with no leaf values anywhere below drops its own entry
                    // too, so the caller moves on to the next sibling.
                    return childList;
                }
                resultList.addAll(childList);
            }
        }
        return resultList;
    }

    protected LinkedList<IDataMapEntry<Boolean, Iterator>> pushChildIteratorToStack(Iterator<?> iterator) {
        LinkedList<IDataMapEntry<Boolean, Iterator>> resultList = new LinkedList<>();
        if ((null == iterator) || !iterator.hasNext()) {
            return resultList;
        }
        Iterator<?> iteratorBuf = null;
        Object item = null;
        Class<?> itemClassType = null;
        item = iterator.next();
        itemClassType = item.getClass();
        if (IDataTreeIterator.class.isAssignableFrom(itemClassType)) {
            IDataTreeIterator treeIterator = (IDataTreeIterator) item;
            if ((null != (iteratorBuf = treeIterator.getChildIterator()) && iteratorBuf.hasNext())) {
                if (treeIterator.isLeafBranch()) {
                    resultList.add(new IDataMapEntry<>(true, iteratorBuf));
                } else {
                    resultList.addAll(pushChildIteratorToStack(treeIterator.getChildIterator()));
                }
            }
        } else {
            resultList.add(new IDataMapEntry<>(true, iteratorBuf));
        }
        return resultList;
    }

    @Override
    public Object next() {
        /* 未预先调用hasNext时，在此处定位下一节点。 */
        if (!canMoveNext)
            canMoveNext = hasNext();
        if (canMoveNext) {
            // The flag is cleared so that the next call re-checks through hasNext before reading
            // the top leaf iterator.
            canMoveNext = false;
            return iteratorStack.peek().getValue().next();
        } else {
            throw new NoSuchElementException();
        }

    }

}
