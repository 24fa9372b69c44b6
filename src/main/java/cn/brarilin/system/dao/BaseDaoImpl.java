package cn.brarilin.system.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.entity.BaseEntity;

import java.util.List;

/**
 * {@link BaseDao} over {@link DBHelper}. Saves and updates go to the table of each entity's own
 * class. The DAO's own entity, used by {@link #delete} and {@link #get}, is found by name: for
 * the DAO {@code <package>.dao.<Name>DaoImpl} it is the class {@code <package>.entity.<Name>}.
 */
public class BaseDaoImpl implements BaseDao {

    @Override
    public void save(BaseEntity... entities) {
        for (BaseEntity entity : entities) {
            DBHelper.getInstances(entity.getClass()).save(entity);
        }
    }

    @Override
    public void update(BaseEntity... entities) {
        for (BaseEntity entity : entities) {
            DBHelper.getInstances(entity.getClass()).update(entity);
        }
    }

    @Override
    public void delete(String... ids) {
        DBHelper dbHelper = DBHelper.getInstances(entityClass());
        dbHelper.addCondition(Expression.in("ID", ids));
        dbHelper.delete();
    }

    @Override
    public <T extends BaseEntity> T get(String id) {
        DBHelper dbHelper = DBHelper.getInstances(entityClass());
        dbHelper.addCondition(Expression.eq("ID", id));
        List<T> entities = dbHelper.queryObj();
        return entities.isEmpty() ? null : entities.get(0);
    }

    private Class<? extends BaseEntity> entityClass() {
        String daoName = getClass().getName();
        String entityName = daoName.replaceFirst("\\.dao\\.(\\w+)DaoImpl$", ".entity.$1");
        if (entityName.equals(daoName)) {
            throw new IllegalStateException("The DAO " + daoName + " is not named <package>.dao.<Name>DaoImpl");
        }
        try {
            return Class.forName(entityName, true, getClass().getClassLoader()).asSubclass(BaseEntity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IllegalStateException("No entity " + entityName + " for the DAO " + daoName, e);
        }
    }

}
