package test.liruimin.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *描 述：自定义基类
 */
public abstract class ArrayAdapterBase<E> extends BaseAdapter {

    /**
     * 数据
     */
    private List<E> data = new ArrayList<>();

    /**
     * 上下文
     */
    protected Context context;
    /**
     * 布局填充器
     */
    protected LayoutInflater inflater;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public ArrayAdapterBase(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 添加对象数据
     *
     * @param e 对象数据
     */
    public void add(E e) {
        // This does not refresh the view; call notifyDataSetChanged afterwards.
        data.add(e);
    }

    /**
     * 添加List集合数据
     *
     * @param list List集合数据
     */
    public void addAll(List<E> list) {
        // A null or empty list is ignored.
        if ((list != null) && (list.size() != 0)) {
            data.addAll(list);
        }
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        data.clear();
    }

    /**
     * 获取所有数据
     *
     * @return 返回所有数据
     */
    public List<E> getData() {
        // Returns the backing list itself, so changing it changes what the adapter shows.
        return data;
    }

    /**
     * 删除该对象数据
     *
     * @param e 对象数据
     */
    public void remove(E e) {
        // Removes only the first equal element. An element not in the list is ignored.
        data.remove(e);
    }

    /**
     * 获取数据的数量
     *
     * @return 返回数据的数量
     */
    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * 获取该位置的数据
     *
     * @param position 位置
     */
    @Override
    public E getItem(int position) {
        return data.get(position);
    }

    /**
     * 获取该位置的id
     *
     * @param position 当前位置
     * @return 返回当前的id
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when an earlier item is removed.
        return position;
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param data    所有数据
     */
    public ArrayAdapterBase(Context context, List<E> data) {
        this(context);
        // The caller's list replaces the default one without copying, so later add, remove and
        // clear calls also change the caller's list.
        this.data = data;
    }
}
